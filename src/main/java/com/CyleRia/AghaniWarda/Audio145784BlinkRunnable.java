/*
 * Runnable that toggles the activity's current-time view between visible and invisible, using the
 * activity's blinkVisible flag as the shared phase. Running it repeatedly makes the view blink.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class Audio145784BlinkRunnable
	implements Runnable
{
	Audio145784BlinkRunnable(Audio145784 audio)
	{
		activity = audio;
	}

	@Override
	public final void run()
	{
		// Without a view nothing changes, not even blinkVisible, so the phase resumes where it
		// left off.
		if(activity.currentTimeView != null)
		{
			// Each run flips the view once: visible (0) while blinkVisible is set, invisible (4)
			// otherwise.
			if(activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

	final Audio145784 activity;
}
