package com.CyleRia.AghaniWarda;

/**
 * Opens dialog 2 with only the item's title and link. All tag fields are cleared.
 */
final class TrackInfoFetchUpdater implements Runnable {
    final Audio145684 activity;
    final AudioItem item;

    TrackInfoFetchUpdater(Audio145684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Audio145684.access$5000(this.activity);
        Audio145684.access$5300(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // Nothing was read, so no earlier track's tags may stay visible.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoLink = this.item.getLink();
        Audio145684.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
