package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio145778 activity;

    DialogCancelTaskListener(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task this does nothing. Otherwise the task is interrupted and dialog 3 is
        // removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.removeDialog(3);
        }
    }
}
