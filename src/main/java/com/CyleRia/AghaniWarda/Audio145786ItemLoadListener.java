/*
 * Load listener for one item on Audio145786. A successful load hands the item and its metadata to
 * postTrackInfo; an error with certain codes keeps the failing url in lastBadHtml.
 */
package com.CyleRia.AghaniWarda;

final class Audio145786ItemLoadListener implements LoadListener {
  final Audio145786 audio;
  final AudioItem item;

  Audio145786ItemLoadListener(Audio145786 owner, AudioItem audioItem) {
    audio = owner;
    item = audioItem;
  }

  @Override
  public final void onError(String url, int errorCode) {
    String str = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(url).toString();
    // Only error codes -1 and -3 store url in lastBadHtml; every other code returns with no
    // change.
    switch (errorCode) {
      default:
        return;
      case -1:
      case -3:
    }
    audio.lastBadHtml = url;
  }

  @Override
  public final void onLoaded(TrackMetadata result) {
    // The item stored at construction, not any later selection, is paired with the result.
    audio.postTrackInfo(item, result);
  }
}
