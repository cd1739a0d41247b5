package com.CyleRia.AghaniWarda;

final class PlayItemRunnable
    implements Runnable {
    final Audio145794 audioActivity;
    final AudioItem audioItem;
    final TrackMetadata source;

    PlayItemRunnable(Audio145794 activity, AudioItem item, TrackMetadata metadata)
    {
        audioActivity = activity;
        audioItem = item;
        source = metadata;
    }

    /**
     * Applies the metadata and shows dialog 2 before ensureCached runs for the item's id.
     */
    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        Audio145794.applyTrackMetadata(audioActivity, audioItem, source);
        Audio145794.updateStatus(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        Audio145794.ensureCached(audioActivity, audioItem.getId());
    }
}
