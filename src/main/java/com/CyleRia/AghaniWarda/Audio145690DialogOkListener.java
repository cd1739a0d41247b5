/*
 * Clears the owner's showingTrackInfo flag on any button click; the value of which is not checked.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145690DialogOkListener implements DialogInterface.OnClickListener {
  final Audio145690 audio;

  Audio145690DialogOkListener(Audio145690 owner) {
    audio = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }
}
