package com.CyleRia.AghaniWarda;

final class PlayItemRunnable2 implements Runnable {

    final Audio145686 owner;
    final AudioItem item;
    final TrackMetadata result;

    PlayItemRunnable2(Audio145686 activity, AudioItem audioItem, TrackMetadata metadata) {
        owner = activity;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        // Metadata is applied before dialog 2 opens, then track info is requested by the item's
        // hash.
        owner.removeDialog(3);
        owner.applyTrackMetadata(item, result);
        owner.updateTrackUi();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        owner.loadTrackInfo(item.getHash());
    }
}
