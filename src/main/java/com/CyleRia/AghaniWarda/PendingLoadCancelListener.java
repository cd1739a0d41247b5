/*
 * On dialog cancel with a track load pending, interrupts trackLoadTask, clears the pending item
 * and the task reference, then removes dialog 3. With no task, nothing changes.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PendingLoadCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio145795 activity;

  PendingLoadCancelListener(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.trackLoadTask != null)
    {
      this.activity.trackLoadTask.cancel(true);
      Audio145795.clearGettingTrackItem(this.activity);
      Audio145795.clearTrackLoadTask(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
