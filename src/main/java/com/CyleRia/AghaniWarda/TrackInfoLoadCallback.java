/*
 * Handles fetched tag data for Audio145635: removes dialog 3, writes the info fields, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoLoadCallback implements InfoCallback2 {
    final Audio145635 activity;
    final AudioItem item;

    TrackInfoLoadCallback(Audio145635 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.infoTitle = this.item.getTitle();
        // info supplies only artist, album and year, and a null info leaves them as empty strings.
        // Title and description always come from the item.
        if (info != null) {
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
            this.activity.infoYear = info.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
