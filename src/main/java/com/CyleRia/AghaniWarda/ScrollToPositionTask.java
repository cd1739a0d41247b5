/*
 * Scrolls the view to trackInfoScrollY, reading the value when run executes rather than when the
 * task was built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionTask implements
		Runnable {
	final Audio145693 activity;
	final ScrollView scrollView;
	
	 ScrollToPositionTask(Audio145693 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
		}

		public final void run() {
			scrollView.scrollTo(0, activity.trackInfoScrollY);
		}
}
