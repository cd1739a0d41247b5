package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Flips timeCurrentView visibility once per run. It does not repost itself, so each blink must be
 * scheduled by a caller.
 */
final class BlinkRunnable7 implements Runnable {
    final Audio145692 activity;
    
    BlinkRunnable7(Audio145692 audio) {
    	this.activity = audio;
    }
    
	@Override
	public final void run() {
    	if (activity.timeCurrentView != null) {
    		if (activity.blinkVisible) {
    			activity.timeCurrentView.setVisibility(View.VISIBLE);
    		} else {
    			activity.timeCurrentView.setVisibility(View.INVISIBLE);
    		}
    		// blinkVisible serves as the blink phase: true shows the view, then flips.
    		activity.blinkVisible = !activity.blinkVisible;
    	}
    }
}
