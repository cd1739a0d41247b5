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
			// blinkVisible doubles as the blink phase: each run shows or hides the label and flips it,
			// without rescheduling.
			if (audio.blinkVisible == true)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);

			audio.blinkVisible = !audio.blinkVisible;
		}
	}
	final Audio145707 audio;
}
