package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 for an item whose metadata is already known.
 */
final class PlaybackStartRunnable
  implements Runnable
{
  final PlayerActivity activity;
  final AudioItem item;
  final TrackMetadata metadata;

  PlaybackStartRunnable(PlayerActivity activity, AudioItem item, TrackMetadata metadata)
  {
    this.activity = activity;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    PlayerActivity.access$3200(this.activity, this.item, this.metadata);
    PlayerActivity.access$4600(this.activity);
    // The flag is set before showDialog, so code run while the dialog is built already sees it
    // true.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    // Receives only the key, and only after the dialog has been requested.
    PlayerActivity.access$4100(this.activity, this.item.getKey());
  }
}
