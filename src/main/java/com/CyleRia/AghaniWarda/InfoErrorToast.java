/*
 * Removes dialog 3, then shows a long toast with the unable-to-get-track-info string, using the
 * activity as context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class InfoErrorToast implements Runnable {

    final Audio145685 owner;

    InfoErrorToast(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
