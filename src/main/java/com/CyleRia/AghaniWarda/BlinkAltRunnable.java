package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Flips timeCurrent visibility once per run. It does not repost itself, so each blink must be
 * scheduled by a caller.
 */
final class BlinkAltRunnable implements Runnable {
    final Audio145635 activity;
    
    BlinkAltRunnable(Audio145635 audio) {
    	this.activity = audio;
    }
    
	@Override
	public final void run() {
    	if (activity.timeCurrent != null) {
    		if (activity.blinkVisible) {
    			activity.timeCurrent.setVisibility(View.VISIBLE);
    		} else {
    			activity.timeCurrent.setVisibility(View.INVISIBLE);
    		}
    		// blinkVisible serves as the blink phase: true shows the view, then flips.
    		activity.blinkVisible = !activity.blinkVisible;
    	}
    }
}
