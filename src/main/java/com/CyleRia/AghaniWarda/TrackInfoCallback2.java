package com.CyleRia.AghaniWarda;

/**
 * Fills track info from loaded tags and shows dialog 2.
 */
final class TrackInfoCallback2
  implements InfoCallback2
{
  final PlayerActivity activity;
  final AudioItem item;

  TrackInfoCallback2(PlayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onInfoLoaded(TrackTags tags)
  {
    this.activity.removeDialog(3);
    PlayerActivity.access$5000(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // Null tags leave the tag fields empty rather than null.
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
    // The shoutcast field is always blank on this path.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoUrl = this.item.getUrl();
    PlayerActivity.access$4600(this.activity);
    this.activity.showingTrackInfo = true;
    // Unlike the other loaders, access$5300 runs after the flag is set, just before showDialog.
    PlayerActivity.access$5300(this.activity);
    this.activity.showDialog(2);
  }
}
