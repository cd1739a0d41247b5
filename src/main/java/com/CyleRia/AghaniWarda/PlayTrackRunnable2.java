/*
 * Posted once metadata for an item has arrived: it closes dialog 3, hands the metadata to the
 * activity and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayTrackRunnable2 implements Runnable
{
    final Audio145628 activity;
    final AudioItem item;
    final TrackMetadata trackInfo;

    PlayTrackRunnable2(Audio145628 activity, AudioItem item, TrackMetadata trackInfo)
    {
        this.activity = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run()
    {
        // Metadata is applied before dialog 2 opens.
        activity.removeDialog(3);
        activity.applyTrackInfo(item, trackInfo);
        // Raised before showDialog so the flag is already true while dialog 2 is up.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
