package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
    final Audio145627 activity;

    CancelTaskListener3(Audio145627 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With trackInfoLoader null, cancelling does nothing; otherwise the loader, track views,
        // track info and dialog 3 are cleared.
        if(activity.trackInfoLoader != null)
        {
            activity.trackInfoLoader.cancel(true);
            Audio145627.resetTrackViews(activity);
            Audio145627.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
