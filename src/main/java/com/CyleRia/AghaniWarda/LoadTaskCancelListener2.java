package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadTaskCancelListener2
  implements DialogInterface.OnCancelListener
{
  final AudioActivity activity;

  LoadTaskCancelListener2(AudioActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // Does nothing when no load task exists. Otherwise cancel(true) may interrupt the running
    // task, and dialog 3 is removed so it is rebuilt on next show.
    if (this.activity.trackLoadTask != null)
    {
      this.activity.trackLoadTask.cancel(true);
      AudioActivity.access$5300(this.activity);
      AudioActivity.access$5000(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
