package com.CyleRia.AghaniWarda;

  final class TrackStartTask implements Runnable {
    final Audio145776 owner;

    final AudioItem item;

    TrackStartTask(Audio145776 o, AudioItem t) {
      owner = o;
      item = t;
    }

    public final void run() {
      owner.removeDialog(3);
      Audio145776.clearTrackInfo(owner);
      // The display is refreshed before the fields are filled, not after. Only title and URL carry
      // data; the rest stay empty.
      Audio145776.refreshTrackInfo(owner);
      owner.trackInfoTitle = item.getTitle();
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoUrl = item.getUrl();
      Audio145776.prepareTrackInfo(owner);
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    }
  }
