package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Blink runnable.
 *
 * <p>Uses timeCurrent, blinkVisible. Toggles visibility.
 */
final class IndicatorBlinkRunnable implements Runnable
{
    final Audio145791 activity;

    IndicatorBlinkRunnable(Audio145791 activity)
    {
        this.activity = activity;
    }

    /**
     * Each run flips blinkVisible, so successive runs alternate the time view between visible and
     * invisible; without a time view nothing changes.
     */
    @Override
    public final void run()
    {
        if(activity.timeCurrent != null)
        {
            if(activity.blinkVisible)
                activity.timeCurrent.setVisibility(View.VISIBLE);
            else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
