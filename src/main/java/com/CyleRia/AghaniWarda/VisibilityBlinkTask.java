/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class VisibilityBlinkTask implements
		Runnable {
	final Audio145693 activity;
	 VisibilityBlinkTask(Audio145693 activity) {
		this.activity = activity;
		}

		public final void run() {
			if (activity.timeCurrentView != null) {
				if (activity.blinkVisible) {
					activity.timeCurrentView.setVisibility(View.VISIBLE);
					} else {
					activity.timeCurrentView.setVisibility(View.INVISIBLE);
					}

				// blinkVisible is toggled only when the view exists, so the next run applies the
				// opposite visibility.
				activity.blinkVisible = !activity.blinkVisible;
 				}
			}
	}
