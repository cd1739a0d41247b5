/*
 * Runnable that toggles the owner's current-time view between visible and invisible, using
 * restoreEnabled to choose the state.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
	final Audio145775 owner;

	BlinkRunnable14 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void run () {
		if (owner.timeCurrentView != null) {
			if (owner.restoreEnabled) {
				owner.timeCurrentView.setVisibility (View.VISIBLE);
			} else {
				owner.timeCurrentView.setVisibility (View.INVISIBLE);
			}

			// The flag flips after each use, so repeated runs alternate. Nothing changes while the
			// view is null.
			owner.restoreEnabled = !owner.restoreEnabled;
		}
	}
}
