package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class CancelFlagListener implements DialogInterface.OnCancelListener
{
    final Audio145627 activity;

    CancelFlagListener(Audio145627 activity)
    {
        this.activity = activity;
    }

    /**
     * Cancellation covers dismissal without a button; ClickFlagListener clears the same flag on
     * button presses.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
