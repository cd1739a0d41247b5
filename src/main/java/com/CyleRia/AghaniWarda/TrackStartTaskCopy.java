package com.CyleRia.AghaniWarda;

final class TrackStartTaskCopy implements Runnable {
    final Audio145777 owner;

    final AudioItem item;

    TrackStartTaskCopy(Audio145777 o, AudioItem t) {
      owner = o;
      item = t;
    }

    public final void run() {
      owner.removeDialog(3);
      Audio145777.clearTrackInfo(owner);
      // The display is refreshed before the fields are filled, not after. Only title and URL carry
      // data; the rest stay empty.
      Audio145777.refreshTrackInfo(owner);
      owner.trackInfoTitle = item.getTitle();
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoUrl = item.getUrl();
      Audio145777.prepareTrackInfo(owner);
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    }
  }
