/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the owner as context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
	final Audio145775 owner;

	UnableToGetInfoRunnable2 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void run () {
		owner.removeDialog (3);
		Toast.makeText (owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
