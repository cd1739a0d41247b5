package com.CyleRia.AghaniWarda;

/** Runnable callback after track info is fetched. */
final class TrackPreparedRunnable2 implements Runnable {

    final Audio145702 owner;
    final AudioItem item;
    final TrackMetadata callback;

    TrackPreparedRunnable2(Audio145702 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    @Override
    public final void run() {
        // Loading dialog 3 is closed before info dialog 2 opens.
        owner.removeDialog(3);
        Audio145702.applyTrackMetadata(owner, item, callback);
        Audio145702.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
