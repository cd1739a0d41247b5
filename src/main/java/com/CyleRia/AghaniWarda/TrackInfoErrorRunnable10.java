/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info text. A duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable10 implements Runnable {
    final Audio145778 activity;

    TrackInfoErrorRunnable10(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
