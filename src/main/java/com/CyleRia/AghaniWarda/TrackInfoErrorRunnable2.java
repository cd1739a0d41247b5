/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast. Duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable2
    implements Runnable {
    final Audio145793 audioActivity;

    TrackInfoErrorRunnable2(Audio145793 activity)
    {
        audioActivity = activity;
    }

    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, 1).show();
    }
}
