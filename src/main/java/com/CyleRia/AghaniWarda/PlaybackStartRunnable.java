/*
 * Closes dialog 3 and loads the item and metadata into the activity's track-info fields. It then
 * calls resetTrackInfoScroll, sets showingTrackInfo and opens dialog 2, in that order.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackStartRunnable
  implements Runnable
{
  final Audio145795 activity;
  final AudioItem item;
  final TrackMetadata metadata;

  PlaybackStartRunnable(Audio145795 activity, AudioItem item, TrackMetadata metadata)
  {
    this.activity = activity;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio145795.applyTrackMetadata(this.activity, this.item, this.metadata);
    Audio145795.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
