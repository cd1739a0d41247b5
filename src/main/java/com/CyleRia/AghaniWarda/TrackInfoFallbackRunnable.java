package com.CyleRia.AghaniWarda;

/**
 * Shows the track info dialog with only the item's title and description, and every tag field blank.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Audio145616 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio145616 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
