package com.CyleRia.AghaniWarda;

/**
 * Fills the track-info fields from the tags that were read and opens dialog 2. Dialog 3 is removed
 * first.
 */
final class TrackInfoFetchCallback implements InfoCallback2 {
    final Audio145684 activity;
    final AudioItem item;

    TrackInfoFetchCallback(Audio145684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackTags info) {
        this.activity.removeDialog(3);
        Audio145684.access$5000(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // A null result clears artist, album and year to empty strings, so no values from an
        // earlier track stay on screen.
        if (info != null) {
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
            this.activity.infoYear = info.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The shoutcast field is cleared on both paths.
        this.activity.infoShoutcast = "";
        this.activity.infoLink = this.item.getLink();
        Audio145684.access$4600(this.activity);
        // The flag is set before showDialog(2) runs.
        this.activity.showingTrackInfo = true;
        Audio145684.access$5300(this.activity);
        this.activity.showDialog(2);
    }
}
