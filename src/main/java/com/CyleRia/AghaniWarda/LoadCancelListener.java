/*
 * Clears the screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio145787 audio;

    LoadCancelListener(Audio145787 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
