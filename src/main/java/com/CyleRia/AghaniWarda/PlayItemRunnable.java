/*
 * Holds an item and its metadata so they can be run later on Audio145794. When run, it removes
 * dialog 3, lets applyTrackMetadata store the values, sets the flag, and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayItemRunnable
    implements Runnable {
    final Audio145794 audioActivity;
    final AudioItem audioItem;
    /**
     * Whatever metadata was reported is passed to applyTrackMetadata unchecked.
     */
    final TrackMetadata source;

    PlayItemRunnable(Audio145794 activity, AudioItem item, TrackMetadata metadata)
    {
        audioActivity = activity;
        audioItem = item;
        source = metadata;
    }

    /**
     * Applies the metadata and shows dialog 2.
     */
    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        audioActivity.applyTrackMetadata(audioItem, source);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
