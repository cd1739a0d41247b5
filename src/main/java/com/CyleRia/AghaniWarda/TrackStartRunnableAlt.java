/*
 * Keeps the item and its metadata until run, which fills the activity's track info through
 * applyTrackInfo and sets showingTrackInfo before calling showDialog(2).
 */
package com.CyleRia.AghaniWarda;

/** Replaces the loading dialog with the track info dialog. */
final class TrackStartRunnableAlt implements Runnable {
    final Audio145695 activity;
    final AudioItem item;
    final TrackMetadata info;

    TrackStartRunnableAlt(Audio145695 activity, AudioItem item, TrackMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.applyTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
