/*
 * Load callback bound to one audio item. A successful load passes the item and its metadata to
 * showTrackInfo. Errors with code -1 or -3 store the message in lastBadHtml, and every other code
 * is ignored.
 */
package com.CyleRia.AghaniWarda;

final class ItemErrorListenerCopy implements LoadListener {
    final Audio145777 owner;

    final AudioItem item;

    ItemErrorListenerCopy(Audio145777 o, AudioItem t) {
      owner = o;
      item = t;
    }

    @Override
    public final void onLoaded(TrackMetadata result) {
      owner.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String msg, int code) {
      String errorMsg = "onError: " + code + " for: " + msg;
      switch (code) {
      case -3:
      case -1:
        owner.lastBadHtml = msg;
        break;
      }
    }
  }
