/*
 * Fills the owner's track-info fields for one item from a TrackInfo result, then swaps dialog 3
 * for dialog 2. Title and description always come from the item. Artist, album and year come from
 * info.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback implements InfoCallback2 {
    final Audio145785 owner;
    final AudioItem item;

    TrackInfoCallback(final Audio145785 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        owner.removeDialog(3);
        owner.trackInfoTitle = item.getTitle();
        // A null info still opens dialog 2, with artist, album and year set to empty strings.
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always blank here; the description comes from the item.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
