package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog button is clicked.
 */
final class SecondaryClickFlagListener implements DialogInterface.OnClickListener
{
    final Audio145628 activity;

    SecondaryClickFlagListener(Audio145628 activity)
    {
        this.activity = activity;
    }

    /**
     * Any dialog button, regardless of which, clears showingTrackInfo; cancellation goes through
     * SecondaryCancelFlagListener.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
