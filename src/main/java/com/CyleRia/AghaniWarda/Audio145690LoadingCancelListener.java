/*
 * On cancel, interrupts the running metadata task, clears the pending item and removes dialog 3.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145690LoadingCancelListener implements DialogInterface.OnCancelListener {
  final Audio145690 audio;

  Audio145690LoadingCancelListener(Audio145690 owner) {
    audio = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // If no task is running, nothing happens, not even removal of dialog 3.
    if (audio.metadataTask != null) {
      audio.metadataTask.cancel(true);
      audio.gettingTrackItem = null;
      audio.metadataTask = null;
      audio.removeDialog(3);
    }
  }
}
