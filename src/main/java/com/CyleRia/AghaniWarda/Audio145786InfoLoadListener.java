/*
 * Handles the fetched track details for one item on Audio145786. It closes dialog 3, forgets the
 * running info task and the pending item, and fills the trackInfo fields from the item and the
 * details. It then resets the scroll offset and opens dialog 2 with showingTrackInfo set.
 */
package com.CyleRia.AghaniWarda;

final class Audio145786InfoLoadListener implements InfoCallback2 {
  final Audio145786 audio;
  final AudioItem item;

  Audio145786InfoLoadListener(Audio145786 owner, AudioItem audioItem) {
    audio = owner;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    audio.removeDialog(3);
    audio.trackInfoTask = null;
    audio.trackInfoTitle = item.getTitle();
    // Null trackInfo blanks artist, album and year, so values from an earlier track never remain.
    if (trackInfo != null) {
      audio.trackInfoArtist = (trackInfo.getArtist());
      audio.trackInfoAlbum = trackInfo.getAlbum();
      audio.trackInfoYear = (trackInfo.getYear());
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    // The shoutcast field is always cleared, whatever trackInfo holds.
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    // Zero makes the new dialog start at the top, because ScrollToPosition later applies this
    // offset, not the previous item's scroll position.
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.pendingTrackItem = null;
    audio.showDialog(2);
  }
}
