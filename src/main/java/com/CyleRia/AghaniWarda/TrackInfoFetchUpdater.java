/*
 * Runs the same steps TrackInfoFetchCallback takes for a null info. Dialog 3 is removed, the
 * Audio145684 fields are set, and showingTrackInfo becomes true before showDialog(2).
 */
package com.CyleRia.AghaniWarda;

/**
 * Opens dialog 2 with only the item's title and description. All tag fields are cleared.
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
        this.activity.trackInfoTitle = this.item.getTitle();
        // Empty strings rather than null, so code reading these fields always gets a String.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
