/*
 * Fills Audio145698's track-info fields from a tag and removes dialog 3. It clears trackInfoTask
 * and pendingTrackItem, resets scrollY to 0, sets showingTrackInfo and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryInfoListener implements InfoCallback2 {
    final Audio145698 owner;
    final AudioItem item;
    SecondaryInfoListener(Audio145698 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo tag) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        // A null tag blanks artist, album and year. trackInfoStats is always blanked, and title
        // and description come from the item.
        if (tag != null) {
            owner.trackInfoArtist = tag.getArtist();
            owner.trackInfoAlbum = tag.getAlbum();
            owner.trackInfoYear = tag.getYear();
        } else {
            owner.trackInfoAlbum = "";
            owner.trackInfoArtist = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoStats = "";
        owner.trackInfoDescription = item.getDescription();
        owner.scrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrackItem = null;
        owner.showDialog(2);
    }
}
