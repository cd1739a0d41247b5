/*
 * Removes dialog 3 from Audio145621 first, then shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

// Report failure to get track info
final class AltTrackInfoErrorRunnable implements Runnable {
    final Audio145621 owner;

    AltTrackInfoErrorRunnable(Audio145621 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
    	owner.removeDialog(3);
    	Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
