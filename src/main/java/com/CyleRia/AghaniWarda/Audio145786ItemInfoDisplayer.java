package com.CyleRia.AghaniWarda;

/**
 * Shows only title and description; artist, album, year and shoutcast are always blanked so
 * earlier values never show.
 */
final class Audio145691ItemInfoDisplayer implements Runnable {
  final Audio145691 audio;
  final AudioItem item;

  Audio145691ItemInfoDisplayer(Audio145691 paramAudio145691, AudioItem paramAudioItem) {
    audio = paramAudio145691;
    item = paramAudioItem;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Audio145691.access$5000(audio);
    Audio145691.access$5300(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio145691.access$4600(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
