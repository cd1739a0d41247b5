/*
 * Opens dialog 2 on Audio145635 with just the item's title and description after removing dialog
 * 3. Artist, album, year and shoutcast become empty strings, not null, and showingTrackInfo is set
 * before showDialog.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoUpdater implements Runnable {
    final Audio145635 activity;
    final AudioItem item;

    TrackInfoUpdater(Audio145635 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
