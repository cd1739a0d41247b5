/*
 * Keeps the item and its metadata until run, which fills the activity's track info through
 * setTrackInfo and sets showingTrackInfo before calling showDialog(2).
 */
package com.CyleRia.AghaniWarda;

/** Replaces the loading dialog with the track info dialog. */
final class TrackStartRunnable implements Runnable {
    final Audio145616 activity;
    final AudioItem item;
    final TrackMetadata info;

    TrackStartRunnable(Audio145616 activity, AudioItem item, TrackMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
