package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
    final Audio145619 activity;

    CancelTaskListener3(Audio145619 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With metadataTask null, cancelling does nothing; otherwise the task is cancelled and
        // dialog 3 is removed.
        if(activity.metadataTask != null)
        {
            activity.metadataTask.cancel(true);
            activity.removeDialog(3);
        }
    }
}
