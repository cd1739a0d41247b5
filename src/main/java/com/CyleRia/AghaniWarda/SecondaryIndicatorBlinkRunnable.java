package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Blink runnable.
 *
 * <p>Uses timeCurrentView, resumed. Toggles visibility.
 */
final class SecondaryIndicatorBlinkRunnable implements Runnable
{
    final Audio145628 activity;

    SecondaryIndicatorBlinkRunnable(Audio145628 activity)
    {
        this.activity = activity;
    }

    /**
     * Every run inverts resumed, so repeated runs blink the time view on and off; nothing happens
     * without a time view.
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
