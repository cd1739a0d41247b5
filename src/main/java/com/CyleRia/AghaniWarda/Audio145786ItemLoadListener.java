package com.CyleRia.AghaniWarda;

final class Audio145691ItemLoadListener implements LoadListener {
  final Audio145691 audio;
  final AudioItem item;

  Audio145691ItemLoadListener(Audio145691 paramAudio145691, AudioItem paramAudioItem) {
    audio = paramAudio145691;
    item = paramAudioItem;
  }

  @Override
  public final void onError(String url, int errorCode) {
    String str = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(url).toString();
    // Only error codes -1 and -3 store url in lastMetadataHtml; every other code returns with no
    // change.
    switch (errorCode) {
      default:
        return;
      case -1:
      case -3:
    }
    audio.lastMetadataHtml = url;
  }

  @Override
  public final void onResult(TrackMetadata result) {
    Audio145691.access$3700(audio, item, result);
  }
}
