package com.CyleRia.AghaniWarda;

import android.view.View;

final class ProgressBlinkTaskAlt
implements Runnable
{
	ProgressBlinkTaskAlt(Audio145708 a)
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
	final Audio145708 audio;
}
