package com.CyleRia.AghaniWarda;

/**
 * Runs once the metadata for item has been loaded.
 */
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
        // This step runs before dialog 2 is shown.
        Audio145684.access$3200(this.activity, this.item, this.result);
        Audio145684.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // This call comes last, after the dialog is on screen, and is given the item's id.
        Audio145684.access$4100(this.activity, this.item.getId());
    }
}
