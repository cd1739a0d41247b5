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

    /**
     * Dialog 3 is removed before dialog 2 is shown; the url call comes last, after the flag is
     * raised.
     */
    public final void run() {
        this.audio.removeDialog(3);
        Audio145790.access$3200(this.audio, this.item, this.callback);
        Audio145790.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio145790.access$4100(this.audio, this.item.getUrl());
    }
}
