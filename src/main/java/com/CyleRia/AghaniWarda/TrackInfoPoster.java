/*
 * Removes dialog 3 on Audio145684 and hands the item and metadata to applyTrackInfo. It then sets
 * showingTrackInfo before showing dialog 2, so the fields are filled first.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoPoster implements Runnable {
    final Audio145684 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoPoster(Audio145684 activity, AudioItem item, TrackMetadata meta) {
        this.activity = activity;
        this.item = item;
        this.result = meta;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyTrackInfo(this.item, this.result);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
