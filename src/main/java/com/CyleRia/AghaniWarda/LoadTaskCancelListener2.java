/*
 * On dialog cancel, cancels trackInfoTask with interruption allowed and removes dialog 3. If no
 * task is set, nothing happens, not even the dialog removal.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadTaskCancelListener2
  implements DialogInterface.OnCancelListener
{
  final Audio145794 activity;

  LoadTaskCancelListener2(Audio145794 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.trackInfoTask != null)
    {
      this.activity.trackInfoTask.cancel(true);
      this.activity.removeDialog(3);
    }
  }
}
