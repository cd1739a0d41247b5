/*
 * Clears the owner's showingTrackInfo flag on any dialog button click, whatever value which holds.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
	final Audio145775 owner;

	DialogClickListener3 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which) {
		owner.showingTrackInfo = false;
	}
}
