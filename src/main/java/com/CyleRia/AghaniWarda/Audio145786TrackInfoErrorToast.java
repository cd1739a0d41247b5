package com.CyleRia.AghaniWarda;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be got.
 */
final class Audio145691TrackInfoErrorToast implements Runnable {
  final Audio145691 audio;

  Audio145691TrackInfoErrorToast(Audio145691 paramAudio145691) {
    audio = paramAudio145691;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
