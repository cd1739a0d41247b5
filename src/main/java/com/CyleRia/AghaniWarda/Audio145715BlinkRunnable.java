package com.CyleRia.AghaniWarda;

final class Audio145715BlinkRunnable
	implements Runnable
{

	Audio145715BlinkRunnable(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void run()
	{
		if(activity.blinkView != null)
		{
			// Each run flips the view once: visible (0) while blinkOn is set, invisible (4)
			// otherwise.
			if(activity.blinkOn)
				activity.blinkView.setVisibility(0);
			else
				activity.blinkView.setVisibility(4);
			activity.blinkOn = !activity.blinkOn;
		}
	}

	final Audio145715 activity;
}
