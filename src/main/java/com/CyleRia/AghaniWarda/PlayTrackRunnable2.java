package com.CyleRia.AghaniWarda;

final class PlayTrackRunnable2 implements Runnable
{
    final Audio145628 activity;
    final AudioItem item;
    final StreamMetadata trackInfo;

    PlayTrackRunnable2(Audio145628 activity, AudioItem item, StreamMetadata trackInfo)
    {
        this.activity = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run()
    {
        // Metadata is applied and views refreshed before dialog 2 opens; the track name is then
        // shown by the item's key.
        activity.removeDialog(3);
        Audio145628.applyTrackMetadata(activity, item, trackInfo);
        Audio145628.refreshTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio145628.showTrackName(activity, item.getKey());
    }
}
