package com.CyleRia.AghaniWarda;

final class TrackLoadCallback
  implements LoadListener
{
  final PlayerActivity activity;
  final AudioItem item;

  TrackLoadCallback(PlayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackLoaded(TrackMetadata metadata)
  {
    PlayerActivity.access$3700(this.activity, this.item, metadata);
  }

  @Override
  public final void onError(String url, int code)
  {
    String message = "onError: " + code + " for: " + url;
    switch (code)
    {
    // Codes -3 and -1 store the URL in lastBadHtml; every other code is dropped.
    case -3:
    case -1:
      this.activity.lastBadHtml = url;
      break;
    default:
      break;
    }
  }
}
