package com.CyleRia.AghaniWarda;

final class PlayTrackRunnable implements Runnable {
    final Audio145789 audio;
    final AudioItem item;
    final TrackMetadata callback;

    PlayTrackRunnable(Audio145789 audio, AudioItem item, TrackMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown; the url call comes last, after the flag is
     * raised.
     */
    public final void run() {
        this.audio.removeDialog(3);
        Audio145789.access$3200(this.audio, this.item, this.callback);
        Audio145789.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio145789.access$4100(this.audio, this.item.getUrl());
    }
}
