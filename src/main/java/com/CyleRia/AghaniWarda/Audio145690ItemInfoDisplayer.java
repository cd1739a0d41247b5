/*
 * Removes dialog 3, clears the pending lookup and shows dialog 2 using only the item's title and
 * description. The artist, album, year and shoutcast fields are blanked.
 */
package com.CyleRia.AghaniWarda;

final class Audio145690ItemInfoDisplayer implements Runnable {
  final Audio145690 audio;
  final AudioItem item;

  Audio145690ItemInfoDisplayer(Audio145690 owner, AudioItem audioItem) {
    audio = owner;
    item = audioItem;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.metadataTask = null;
    audio.gettingTrackItem = null;
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    // The scroll position is reset to 0, so Audio145690ScrollToPosition starts the new text at the
    // top.
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
