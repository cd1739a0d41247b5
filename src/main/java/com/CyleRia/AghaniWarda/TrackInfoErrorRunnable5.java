/*
 * Closes dialog 3 and shows a long toast with unable_to_get_track_info.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable
{
    final Audio145627 activity;

    TrackInfoErrorRunnable5(Audio145627 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Show error after dialog is dismissed
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
