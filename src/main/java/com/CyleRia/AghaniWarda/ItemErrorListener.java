/*
 * Load callback bound to one audio item. A successful load passes the item and its metadata to
 * postTrackInfo. Errors with code -1 or -3 store the message in lastBadHtml, and all other codes
 * are ignored.
 */
package com.CyleRia.AghaniWarda;

final class ItemErrorListener implements LoadListener {
    final Audio145776 owner;

    final AudioItem item;

    ItemErrorListener(Audio145776 o, AudioItem t) {
      owner = o;
      item = t;
    }

    @Override
    public final void onLoaded(TrackMetadata result) {
      owner.postTrackInfo(item, result);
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
