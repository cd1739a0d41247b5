package com.CyleRia.AghaniWarda;

/** Runnable that fires after track-info data has been prepared. */
final class TrackPreparedRunnableAlt implements Runnable {
    final Audio145703 owner;
    final AudioItem item;
    final TrackMetadata callback;

    TrackPreparedRunnableAlt(Audio145703 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    @Override
    public final void run() {
        // Loading dialog 3 is closed before info dialog 2 opens.
        owner.removeDialog(3);
        owner.setTrackInfo(item, callback);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
