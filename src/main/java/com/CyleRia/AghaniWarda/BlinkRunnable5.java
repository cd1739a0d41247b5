/*
 * Flips the owner's current-time view between visible and invisible on each run, so repeated
 * posting makes it blink.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable5
implements Runnable
{
	final Audio145796 owner;

	BlinkRunnable5(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void run()
	{
		// With no view the flag is not flipped, so blinking resumes in the same phase once a view
		// exists.
		if(owner.timeCurrentView != null)
		{
			if(owner.blinkVisible)
				owner.timeCurrentView.setVisibility(View.VISIBLE);
			else
				owner.timeCurrentView.setVisibility(View.INVISIBLE);
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
