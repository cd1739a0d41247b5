/*
 * Holds an item and its loaded metadata. When run, it removes dialog 3, passes both to
 * setStreamTrackInfo, sets showingTrackInfo and opens dialog 2, in that order.
 */
package com.CyleRia.AghaniWarda;

final class PlayerTrackLoadedRunnable implements Runnable {
    final AudioItem item;
    final Audio145778 audioActivity;
    final TrackMetadata result;

    PlayerTrackLoadedRunnable(Audio145778 activity, AudioItem audioItem, TrackMetadata metadata) {
        audioActivity = activity;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.setStreamTrackInfo(item, result);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
