/*
 * Receives fetched tag data for an item, removes dialog 3, fills the Audio145684 trackInfo fields
 * and shows dialog 2 with showingTrackInfo set.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoFetchCallback implements InfoCallback2 {
    final Audio145684 activity;
    final AudioItem item;

    TrackInfoFetchCallback(Audio145684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Title and description always come from the item, and only artist, album and year come
        // from info. A null info blanks them with empty strings, and shoutcast is cleared on both
        // paths.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
