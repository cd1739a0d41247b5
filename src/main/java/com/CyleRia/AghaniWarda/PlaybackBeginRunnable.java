package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 for an item whose metadata is already loaded.
 */
final class PlaybackBeginRunnable
  implements Runnable
{
  final PlaylistActivity activity;
  final AudioItem item;
  final TrackMetadata metadata;

  PlaybackBeginRunnable(PlaylistActivity activity, AudioItem item, TrackMetadata metadata)
  {
    this.activity = activity;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    PlaylistActivity.access$3200(this.activity, this.item, this.metadata);
    PlaylistActivity.access$4600(this.activity);
    // Set before showDialog so the dialog build already sees it true.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    // Called last, with only the item's key.
    PlaylistActivity.access$4100(this.activity, this.item.getKey());
  }
}
