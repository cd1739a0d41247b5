/*
 * On dialog cancel, whether from the back key or a touch outside, clears Audio145793's
 * showingTrackInfo flag so the track-info dialog counts as no longer shown.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DismissFlagCancelListener
    implements DialogInterface.OnCancelListener {
    final Audio145793 audioActivity;

    DismissFlagCancelListener(Audio145793 activity)
    {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audioActivity.showingTrackInfo = false;
    }
}
