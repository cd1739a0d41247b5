/*
 * Sets Audio145629's showingTrackInfo flag to false when any button of the dialog is clicked; the
 * button index is ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio145629 audio;

	DialogClickListener(final Audio145629 m) { audio = m; }

	@Override
	public final void onClick(final DialogInterface di, final int wh) { audio.showingTrackInfo = false; }
}
