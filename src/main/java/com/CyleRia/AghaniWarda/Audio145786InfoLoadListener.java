package com.CyleRia.AghaniWarda;

final class Audio145691InfoLoadListener implements InfoCallback2 {
  final Audio145691 audio;
  final AudioItem item;

  Audio145691InfoLoadListener(Audio145691 paramAudio145691, AudioItem paramAudioItem) {
    audio = paramAudio145691;
    item = paramAudioItem;
  }

  @Override
  public final void onInfoLoaded(TrackInfo trackInfo) {
    audio.removeDialog(3);
    Audio145691.access$5000(audio);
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
    Audio145691.access$4600(audio);
    audio.showingTrackInfo = true;
    Audio145691.access$5300(audio);
    audio.showDialog(2);
  }
}
