/*
 * When its dialog is cancelled, cancels Audio145684.infoTask with interruption allowed and removes
 * dialog 3. A null infoTask means dialog 3 stays in place too.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class FetchTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio145684 activity;

    FetchTaskCancelListener(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.removeDialog(3);
        }
    }
}
