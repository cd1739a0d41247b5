package com.CyleRia.AghaniWarda;

import android.view.View;

final class ProgressBlinkTask
implements Runnable
{
	ProgressBlinkTask(Audio145707 a)
	{
		audio = a;
	}
	
	@Override
	public final void run()
	{
		if (audio.timeCurrentView != null)
		{
			// paused doubles as the blink phase: each run shows or hides the label and flips it,
			// without rescheduling.
			if (audio.paused == true)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);

			audio.paused = !audio.paused;
		}
	}
	final Audio145707 audio;
}
