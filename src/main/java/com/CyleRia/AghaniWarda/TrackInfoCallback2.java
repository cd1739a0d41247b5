/*
 * Receives the tag lookup result for one item. It closes dialog 3, drops the load task, fills the
 * activity's track-info fields from the item and the tags, and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback2
  implements InfoCallback2
{
  final Audio145795 activity;
  final AudioItem item;

  TrackInfoCallback2(Audio145795 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo tags)
  {
    this.activity.removeDialog(3);
    Audio145795.clearTrackLoadTask(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // Null tags blank artist, album and year, so values from a track shown earlier are not carried
    // over.
    if (tags != null)
    {
      this.activity.trackInfoArtist = tags.getArtist();
      this.activity.trackInfoAlbum = tags.getAlbum();
      this.activity.trackInfoYear = tags.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // The shoutcast text is always cleared on this path.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Audio145795.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    // The pending item is cleared after the flag is set, just before showDialog.
    Audio145795.clearGettingTrackItem(this.activity);
    this.activity.showDialog(2);
  }
}
