/*
 * Keeps Audio145786's showingTrackInfo flag in step with the dialog when the user backs out of it
 * instead of pressing a button.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancelling clears showingTrackInfo, the same as a click handled by the OK listener.
 */
final class Audio145786DialogCancelListener implements DialogInterface.OnCancelListener {
  final Audio145786 audio;

  Audio145786DialogCancelListener(Audio145786 owner) {
    audio = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
