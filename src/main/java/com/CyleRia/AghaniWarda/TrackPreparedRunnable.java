/*
 * Shows the track-info dialog from the item alone. It closes dialog 3, clears the load task and
 * the pending item, fills title and description, and blanks the tag fields. It then calls
 * resetTrackInfoScroll and sets showingTrackInfo before opening dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackPreparedRunnable
  implements Runnable
{
  final Audio145795 activity;
  final AudioItem item;

  TrackPreparedRunnable(Audio145795 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio145795.clearTrackLoadTask(this.activity);
    Audio145795.clearGettingTrackItem(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Audio145795.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
