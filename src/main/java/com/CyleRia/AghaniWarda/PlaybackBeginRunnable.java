/*
 * Replaces dialog 3 with dialog 2 after passing the item and metadata to setTrackInfo.
 * showingTrackInfo is set true before showDialog(2) is called.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackBeginRunnable
  implements Runnable
{
  final Audio145796 activity;
  final AudioItem item;
  final TrackMetadata metadata;

  PlaybackBeginRunnable(Audio145796 activity, AudioItem item, TrackMetadata metadata)
  {
    this.activity = activity;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.setTrackInfo(this.item, this.metadata);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
