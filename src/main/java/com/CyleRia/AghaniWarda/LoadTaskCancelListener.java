/*
 * On cancelling the dialog, cancels the screen's metadataTask, allowing interruption, and removes
 * dialog 3. If no task is set, dialog 3 is not removed.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio145787 audio;

    LoadTaskCancelListener(Audio145787 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.metadataTask != null) {
            this.audio.metadataTask.cancel(true);
            this.audio.removeDialog(3);
        }
    }
}
