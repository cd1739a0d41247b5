/*
 * Flips the owner's current-time view between visible and invisible on each run, so repeated
 * posting makes it blink.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable22
implements Runnable
{
	final Audio145787 owner;

	BlinkRunnable22(Audio145787 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void run()
	{
		// With no view the flag is not flipped, so blinking resumes in the same phase once a view
		// exists.
		if(owner.currentTimeView != null)
		{
			if(owner.blinkVisible)
				owner.currentTimeView.setVisibility(View.VISIBLE);
			else
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
