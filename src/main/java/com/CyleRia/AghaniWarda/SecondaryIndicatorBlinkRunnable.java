package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Blink runnable.
 *
 * <p>Uses timeCurrentView, blinkVisible. Toggles visibility.
 */
final class SecondaryIndicatorBlinkRunnable implements Runnable
{
    final Audio145628 activity;

    SecondaryIndicatorBlinkRunnable(Audio145628 activity)
    {
        this.activity = activity;
    }

    /**
     * Every run inverts blinkVisible, so repeated runs blink the time view on and off; nothing
     * happens without a time view.
     */
    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            if(activity.blinkVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
