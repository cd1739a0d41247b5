package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Blink runnable.
 *
 * <p>Uses timeCurrentView, resumed. Toggles visibility.
 */
final class IndicatorBlinkRunnable implements Runnable
{
    final Audio145627 activity;

    IndicatorBlinkRunnable(Audio145627 activity)
    {
        this.activity = activity;
    }

    /**
     * Each run flips resumed, so successive runs alternate the time view between visible and
     * invisible; without a time view nothing changes.
     */
    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            if(activity.resumed)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.resumed = !activity.resumed;
        }
    }
}
