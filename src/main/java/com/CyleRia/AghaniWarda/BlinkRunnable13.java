/*
 * Each run shows or hides the Audio145712 current-time label according to blinkVisible, then flips
 * that flag so the next run does the opposite; a null label skips both.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable13 implements Runnable {
	final Audio145712 audio;
	BlinkRunnable13( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void run() {
		if ( audio.timeCurrent != null ) {
			if ( audio.blinkVisible ) {
				audio.timeCurrent.setVisibility( View.VISIBLE );
			} else {
				audio.timeCurrent.setVisibility( View.INVISIBLE );
			}
			audio.blinkVisible = ! audio.blinkVisible;
		}
	}
}
