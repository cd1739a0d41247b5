/*
 * Cancel listener that acts only while a track-info task exists: it stops the task, forgets it and
 * the pending item, and removes dialog 3.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145786LoadingCancelListener implements DialogInterface.OnCancelListener {
  final Audio145786 audio;

  Audio145786LoadingCancelListener(Audio145786 owner) {
    audio = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With trackInfoTask null, cancelling does nothing; otherwise cancel(true) may interrupt the
    // task's worker thread.
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      // Both fields are cleared together here, as they are when the info arrives, so a later fetch
      // starts with neither set.
      audio.pendingTrackItem = null;
      audio.trackInfoTask = null;
      audio.removeDialog(3);
    }
  }
}
