package com.CyleRia.AghaniWarda;

import android.view.View;

final class Audio145790BlinkRunnable
	implements Runnable
{

	Audio145790BlinkRunnable(Audio145790 audio)
	{
		activity = audio;
	}

	@Override
	public final void run()
	{
		if(activity.currentTimeView != null)
		{
			// Each run flips the view once: visible (0) while startupFlag is set, invisible (4)
			// otherwise.
			if(activity.startupFlag)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.startupFlag = !activity.startupFlag;
		}
	}

	final Audio145790 activity;
}
