package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class SecondaryCancelFlagListener implements DialogInterface.OnCancelListener
{
    final Audio145628 activity;

    SecondaryCancelFlagListener(Audio145628 activity)
    {
        this.activity = activity;
    }

    /**
     * Covers dismissal without a button press; SecondaryClickFlagListener clears the flag on
     * button presses.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
