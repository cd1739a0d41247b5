/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class VisibilityBlinkTaskB implements
		Runnable {
	final Audio145622 activity;
	 VisibilityBlinkTaskB(Audio145622 activity) {
		this.activity = activity;
		}

		public final void run() {
			if (activity.currentTimeView != null) {
				if (activity.blinkVisible) {
					activity.currentTimeView.setVisibility(View.VISIBLE);
					} else {
					activity.currentTimeView.setVisibility(View.INVISIBLE);
					}

				// blinkVisible is toggled only when the view exists, so the next run applies the
				// opposite visibility.
				activity.blinkVisible = !activity.blinkVisible;
 				}
			}
	}
