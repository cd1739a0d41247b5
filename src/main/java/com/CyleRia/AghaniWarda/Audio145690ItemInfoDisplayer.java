package com.CyleRia.AghaniWarda;

/**
 * Shows only title and description; artist, album, year and shoutcast are always blanked so
 * earlier values never show.
 */
final class Audio145690ItemInfoDisplayer implements Runnable {
  final Audio145690 audio;
  final AudioItem item;

  Audio145690ItemInfoDisplayer(Audio145690 paramAudio145690, AudioItem paramAudioItem) {
    audio = paramAudio145690;
    item = paramAudioItem;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Audio145690.access$5000(audio);
    Audio145690.access$5300(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio145690.access$4600(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
