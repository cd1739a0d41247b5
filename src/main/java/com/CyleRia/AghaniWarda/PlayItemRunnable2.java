/*
 * Shows track info for one item from metadata already fetched: it removes dialog 3, applies the
 * metadata with applyTrackInfo, resets the scroll offset, marks info as showing and opens dialog
 * 2.
 */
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
        // Metadata is applied and the scroll offset reset before dialog 2 opens.
        owner.removeDialog(3);
        Audio145686.applyTrackInfo(owner, item, result);
        Audio145686.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
