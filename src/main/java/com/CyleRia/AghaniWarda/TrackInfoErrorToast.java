/*
 * Removes dialog 3 on Audio145635 and shows the unable_to_get_track_info text as a toast. Duration
 * 1 is Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio145635 activity;

    TrackInfoErrorToast(Audio145635 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
