/*
 * Runnable that clears the info task and the pending item, takes its text straight from the item,
 * resets the scroll offset and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

/**
 * Shows only title and description; artist, album, year and shoutcast are always blanked so
 * earlier values never show.
 */
final class Audio145786ItemInfoDisplayer implements Runnable {
  final Audio145786 audio;
  final AudioItem item;

  Audio145786ItemInfoDisplayer(Audio145786 owner, AudioItem audioItem) {
    audio = owner;
    item = audioItem;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.trackInfoTask = null;
    audio.pendingTrackItem = null;
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    // The next dialog starts scrolled to the top.
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
