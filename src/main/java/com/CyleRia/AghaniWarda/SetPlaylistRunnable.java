/*
 * Captures an Audio145697 screen, a track and its metadata, and applies them when run.
 * setTrackInfo runs before showDialog(2), so the dialog opens with the new details.
 */
package com.CyleRia.AghaniWarda;

/**
 * Swaps dialog 3 for dialog 2, filled from the item and its stream metadata.
 */
final class SetPlaylistRunnable implements Runnable {
    final Audio145697 owner;
    final AudioItem item;
    final TrackMetadata metadata;
    SetPlaylistRunnable(Audio145697 owner, AudioItem item, TrackMetadata metadata) {
        this.owner = owner;
        this.item = item;
        this.metadata = metadata;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, metadata);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
