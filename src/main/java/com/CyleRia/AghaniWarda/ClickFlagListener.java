package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog button is clicked.
 */
final class ClickFlagListener implements DialogInterface.OnClickListener
{
    final Audio145627 activity;

    ClickFlagListener(Audio145627 activity)
    {
        this.activity = activity;
    }

    /**
     * Any button, whatever which holds, clears showingTrackInfo; cancellation goes through
     * CancelFlagListener.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
