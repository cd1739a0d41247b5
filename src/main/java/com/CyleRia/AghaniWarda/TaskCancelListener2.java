/*
 * Cancelling its dialog cancels Audio145635.metadataTask, allowing interruption, and removes
 * dialog 3. If metadataTask is null, neither happens, so dialog 3 stays.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio145635 activity;

    TaskCancelListener2(Audio145635 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.removeDialog(3);
        }
    }
}
