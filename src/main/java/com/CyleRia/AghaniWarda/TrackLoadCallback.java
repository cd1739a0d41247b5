/*
 * Load listener for one item: successful metadata goes to postTrackInfo, and an error with code -1
 * or -3 records the failing url in lastBadHtml.
 */
package com.CyleRia.AghaniWarda;

final class TrackLoadCallback
  implements LoadListener
{
  final Audio145795 activity;
  final AudioItem item;

  TrackLoadCallback(Audio145795 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(TrackMetadata metadata)
  {
    Audio145795.postTrackInfo(this.activity, this.item, metadata);
  }

  @Override
  public final void onError(String url, int code)
  {
    String message = "onError: " + code + " for: " + url;
    switch (code)
    {
    case -3:
    case -1:
      this.activity.lastBadHtml = url;
      break;
    // Other codes are ignored.
    default:
      break;
    }
  }
}
