/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on Audio145697.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class UnableToLoadInfoRunnable implements Runnable {
    final Audio145697 owner;
    UnableToLoadInfoRunnable(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
