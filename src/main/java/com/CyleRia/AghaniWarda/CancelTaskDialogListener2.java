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
     * With no trackInfoTask this does nothing. cancel(true) interrupts the task's thread if it is
     * running. trackInfoTask is not reset to null.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(audioActivity.trackInfoTask != null)
        {
            audioActivity.trackInfoTask.cancel(true);
            audioActivity.removeDialog(3);
        }
    }
}
