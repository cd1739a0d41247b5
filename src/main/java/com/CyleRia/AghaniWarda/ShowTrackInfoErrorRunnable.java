/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; it touches
 * dialogs and a Toast, so it runs on the UI thread.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio145616 activity;

    ShowTrackInfoErrorRunnable(Audio145616 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
