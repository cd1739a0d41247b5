/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, as the OK listener does
 * on a click.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145690DialogCancelListener implements DialogInterface.OnCancelListener {
  final Audio145690 audio;

  Audio145690DialogCancelListener(Audio145690 owner) {
    audio = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
