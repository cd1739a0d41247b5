/*
 * Clears showingTrackInfo on the screen when any button of the attached dialog is clicked; the
 * button index is not checked.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final Audio145789 audio;

    DialogDismissClickListener(Audio145789 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
