package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata to Audio145698, swaps dialog 3 for dialog 2, then shows the track title.
 */
final class LoadCompletionRunnable implements Runnable {
    final Audio145698 owner;
    final AudioItem item;
    final TrackMetadata result;
    LoadCompletionRunnable(Audio145698 owner, AudioItem item, TrackMetadata result) {
        this.owner = owner;
        this.item = item;
        this.result = result;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio145698.applyTrackMetadata(owner, item, result);
        Audio145698.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio145698.showTrackTitle(owner, item.getId());
    }
}
