/*
 * Shows the track-info dialog for an item without tags. After removing dialog 3, it sets title and
 * description from the item, blanks artist, album, year and shoutcast, and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoLoadedRunnable
  implements Runnable
{
  final Audio145794 activity;
  final AudioItem item;

  TrackInfoLoadedRunnable(Audio145794 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
