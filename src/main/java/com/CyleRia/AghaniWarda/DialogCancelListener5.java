/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, the same as a button
 * click does.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
	final Audio145775 owner;

	DialogCancelListener5 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel (DialogInterface dialog) {
		owner.showingTrackInfo = false;
	}
}
