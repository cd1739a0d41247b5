package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Does nothing when there is no metadataTask.
 */
final class FetchTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio145684 activity;

    FetchTaskCancelListener(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.metadataTask != null) {
            // cancel(true) also interrupts the task's thread if it is running.
            this.activity.metadataTask.cancel(true);
            Audio145684.access$5300(this.activity);
            Audio145684.access$5000(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
