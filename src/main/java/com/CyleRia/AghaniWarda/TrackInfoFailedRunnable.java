/*
 * Removes dialog 3 from Audio145795 and shows the unable-to-get-track-info message as a long toast
 * (duration 1).
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoFailedRunnable
  implements Runnable
{
  final Audio145795 activity;

  TrackInfoFailedRunnable(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
