/*
 * When run, scrolls the given ScrollView to x 0 and the vertical offset held in trackInfoScrollY.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionTask2
implements Runnable
{
	ScrollToPositionTask2(Audio145707 a, ScrollView s)
	{
		audio = a;
		scrollView = s;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
	final Audio145707 audio;
	final ScrollView scrollView;
}
