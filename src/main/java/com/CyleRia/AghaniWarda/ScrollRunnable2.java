/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with x fixed at 0; the
 * offset is read when the runnable runs.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio145692 activity;
    final ScrollView scrollView;
    
    ScrollRunnable2(Audio145692 audio, ScrollView scrollViewRef) {
    	this.activity = audio;
    	this.scrollView = scrollViewRef;
    }
    
	@Override
	public final void run() {
    	scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
