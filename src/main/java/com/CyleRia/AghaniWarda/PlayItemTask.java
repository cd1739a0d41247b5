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

    /**
     * Dialog 3 closes before the fetched result is applied and dialog 2 is shown.
     */
    public final void run() {
      owner.removeDialog(3);
      Audio145777.applyTrackInfo(owner, item, result);
      Audio145777.prepareTrackInfo(owner);
      owner.showingTrackInfo = true;
      owner.showDialog(2);
      // isNewTrack runs last, after dialog 2 is already showing for this item.
      Audio145777.isNewTrack(owner, item.getId());
    }
  }
