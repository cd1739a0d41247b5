/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; the 1 passed to
 * makeText is Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
  implements Runnable
{
  final Audio145794 activity;

  TrackInfoErrorRunnable3(Audio145794 activity)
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
