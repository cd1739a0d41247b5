/*
 * Restores the scroll position, using the activity's savedScrollY as read when run executes rather
 * than when the runnable is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class Audio145714ScrollRunnable
	implements Runnable
{
	Audio145714ScrollRunnable(Audio145714 audio, ScrollView scrollview)
	{
		activity = audio;
		scrollView = scrollview;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.savedScrollY);
	}

	final Audio145714 activity;
	final ScrollView scrollView;
}
