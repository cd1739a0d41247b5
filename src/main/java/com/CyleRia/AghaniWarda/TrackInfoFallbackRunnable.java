package com.CyleRia.AghaniWarda;

/**
 * Shows the track info dialog with only the item's title and source, and every tag field blank.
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
        activity.clearTrackInfoFields();
        // The views are refreshed before the new values below are assigned.
        activity.refreshTrackInfoViews();

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoSource = item.getSource();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
