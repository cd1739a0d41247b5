/*
 * Scrolls a track-info scroll view back to the vertical offset saved on the activity.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4
implements Runnable
{
	final Audio145796 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable4(Audio145796 audio145796, ScrollView scrollview)
	{
		activity = audio145796;
		scrollView = scrollview;
	}

	@Override
	public final void run()
	{
		// The offset is read when the runnable runs, not when it is built, and x is always 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
