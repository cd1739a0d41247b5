/*
 * Runnable that closes dialog 3, stores the item and its metadata through setTrackInfo, marks
 * track info as shown and then opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayItemTask implements Runnable {
    final Audio145777 owner;

    final AudioItem item;

    final TrackMetadata result;

    PlayItemTask(Audio145777 o, AudioItem t, TrackMetadata r) {
      owner = o;
      item = t;
      result = r;
    }

    public final void run() {
      owner.removeDialog(3);
      owner.setTrackInfo(item, result);
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    }
  }
