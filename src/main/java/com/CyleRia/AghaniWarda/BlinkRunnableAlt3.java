/*
 * Runnable that toggles the owner's current-time view between visible and invisible, using
 * blinkVisible to choose the state.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
	final Audio145776 owner;

	BlinkRunnableAlt3 (Audio145776 owner) {
		this.owner = owner;
	}

	@Override
	public final void run () {
		if (owner.currentTimeView != null) {
			if (owner.blinkVisible) {
				owner.currentTimeView.setVisibility (View.VISIBLE);
			} else {
				owner.currentTimeView.setVisibility (View.INVISIBLE);
			}

			// The flag flips after each use, so repeated runs alternate. Nothing changes while the
			// view is null.
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
