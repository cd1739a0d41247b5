/*
 * Sets Audio145629's showingTrackInfo flag to false when the dialog is cancelled, for example with
 * the back key.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
	final Audio145629 audio;

	DialogDismissListener2(final Audio145629 m) { audio = m; }

	@Override
	public final void onCancel(final DialogInterface di) { audio.showingTrackInfo = false; }
}
