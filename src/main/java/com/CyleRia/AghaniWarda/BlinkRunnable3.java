/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink. It does nothing while currentTimeView is null.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable3
    implements Runnable {
    final Audio145793 audioActivity;

    BlinkRunnable3(Audio145793 activity)
    {
        audioActivity = activity;
    }

    @Override
    public final void run()
    {
        if(audioActivity.currentTimeView != null)
        {
            if(audioActivity.blinkVisible)
                audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            else
                audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag flips after use, so the next run applies the opposite visibility.
            audioActivity.blinkVisible = !audioActivity.blinkVisible;
        }
    }
}
