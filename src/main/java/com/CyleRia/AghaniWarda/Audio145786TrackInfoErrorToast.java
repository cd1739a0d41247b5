/*
 * Each run removes dialog 3, so a later showDialog(3) creates it afresh, then shows the failure
 * string on Audio145786 for the long toast duration.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be got.
 */
final class Audio145786TrackInfoErrorToast implements Runnable {
  final Audio145786 audio;

  Audio145786TrackInfoErrorToast(Audio145786 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
