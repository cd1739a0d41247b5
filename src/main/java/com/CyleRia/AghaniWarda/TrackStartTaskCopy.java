/*
 * Runnable that removes dialog 3, fills the owner's track info fields from the bound item alone
 * and opens dialog 2 with showingTrackInfo set. No metadata lookup takes part.
 */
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
      // Only title and description carry data; the rest stay empty.
      owner.trackInfoTitle = item.getTitle();
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.getDescription();
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    }
  }
