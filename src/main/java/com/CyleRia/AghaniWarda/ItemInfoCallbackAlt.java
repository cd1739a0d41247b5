/*
 * Receives fetched track info for one item, fills the activity's track-info fields from it, and
 * opens dialog 2 after removing dialog 3. The title and description always come from the item
 * itself, and the artist, album and year come from the info when it is present.
 */
package com.CyleRia.AghaniWarda;

final class ItemInfoCallbackAlt implements InfoCallback2 {

    final Audio145686 owner;
    final AudioItem item;

    ItemInfoCallbackAlt(Audio145686 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        // The loader reference is cleared first, and the pending item is cleared last, just before
        // the dialog opens.
        Audio145686.clearTrackInfoLoader(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank and only title and
        // description filled.
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast text is blanked on both paths, whether info is null or not.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // The scroll offset is reset before showingTrackInfo is set and the dialog is shown.
        Audio145686.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio145686.clearPendingTrackItem(owner);
        owner.showDialog(2);
    }
}
