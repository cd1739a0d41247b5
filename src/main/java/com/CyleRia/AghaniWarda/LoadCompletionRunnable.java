/*
 * Carries an item and its loaded metadata, captured at construction, to Audio145698 as a Runnable.
 * It also resets scrollY to 0 and sets showingTrackInfo before dialog 2 is shown.
 */
package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata to Audio145698 and swaps dialog 3 for dialog 2.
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
        owner.applyTrackInfo(item, result);
        owner.scrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
