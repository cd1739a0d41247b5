package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Runnable that blinks the current time label.
 */
final class BlinkRunnable11 implements Runnable {
	
	final Audio145704 activity;
	
	BlinkRunnable11(Audio145704 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void run() {
		// Each run flips blinkVisible after applying it, so consecutive runs alternate visible
		// and invisible. Nothing is rescheduled here.
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(
						View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(
						View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
