package com.CyleRia.AghaniWarda;

/**
 * Same as the loaded-info path without tags: the fields come from the item alone.
 */
final class TrackPreparedRunnable
  implements Runnable
{
  final PlayerActivity activity;
  final AudioItem item;

  TrackPreparedRunnable(PlayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    PlayerActivity.access$5000(this.activity);
    PlayerActivity.access$5300(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // The tag fields are blanked so values from an earlier track never show.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoUrl = this.item.getUrl();
    PlayerActivity.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
