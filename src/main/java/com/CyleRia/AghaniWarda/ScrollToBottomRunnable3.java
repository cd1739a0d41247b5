package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**
 * Runnable that restores the stored scroll position of the track info dialog.
 */
final class ScrollToBottomRunnable3 implements Runnable {
	
	final Audio145703 activity;
	final ScrollView scrollView;
	
	ScrollToBottomRunnable3(Audio145703 listActivity, ScrollView scroll) {
		this.activity = listActivity;
		this.scrollView = scroll;
	}
	
	@Override
	public final void run() {
		// Scrolls to the stored vertical offset trackInfoScrollY. The horizontal offset is always
		// 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
