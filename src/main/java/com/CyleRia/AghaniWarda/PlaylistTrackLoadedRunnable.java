/*
 * Holds an item and its loaded metadata. When run, it removes dialog 3, passes both to
 * setTrackInfo, sets showingTrackInfo and then opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlaylistTrackLoadedRunnable implements Runnable {
    final AudioItem item;
    final Audio145779 audioActivity;
    final TrackMetadata result;

    PlaylistTrackLoadedRunnable(Audio145779 activity, AudioItem audioItem, TrackMetadata metadata) {
        this.audioActivity = activity;
        this.item = audioItem;
        this.result = metadata;
    }

    @Override
    public final void run() {
        this.audioActivity.removeDialog(3);
        this.audioActivity.setTrackInfo(this.item, this.result);
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(2);
    }
}
