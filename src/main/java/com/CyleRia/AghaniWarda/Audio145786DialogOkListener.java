/*
 * Button listener that writes false into the owning Audio145786's showingTrackInfo. It touches no
 * other state, including the dialog it is given.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Any button click clears showingTrackInfo; the which argument is never checked.
 */
final class Audio145786DialogOkListener implements DialogInterface.OnClickListener {
  final Audio145786 audio;

  Audio145786DialogOkListener(Audio145786 owner) {
    audio = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }
}
