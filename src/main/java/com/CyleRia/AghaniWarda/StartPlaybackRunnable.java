/*
 * Shows the track info for an item on the screen. It removes dialog 3, passes the item and its
 * metadata to setTrackInfo, and sets showingTrackInfo before dialog 2 is shown.
 */
package com.CyleRia.AghaniWarda;

final class StartPlaybackRunnable implements Runnable {
    final Audio145790 audio;
    final AudioItem item;
    final TrackMetadata callback;

    StartPlaybackRunnable(Audio145790 audio, AudioItem item, TrackMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.callback);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
