package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskDialogListener2
    implements DialogInterface.OnCancelListener {
    final Audio145793 audioActivity;

    CancelTaskDialogListener2(Audio145793 activity)
    {
        audioActivity = activity;
    }

    /**
     * With no pendingTask this does nothing. cancel(true) interrupts the task's thread if it is
     * running. pendingTask is not reset to null.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(audioActivity.pendingTask != null)
        {
            audioActivity.pendingTask.cancel(true);
            audioActivity.removeDialog(3);
        }
    }
}
