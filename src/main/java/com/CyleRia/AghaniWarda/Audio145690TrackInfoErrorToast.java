/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the owner.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class Audio145690TrackInfoErrorToast implements Runnable {
  final Audio145690 audio;

  Audio145690TrackInfoErrorToast(Audio145690 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
