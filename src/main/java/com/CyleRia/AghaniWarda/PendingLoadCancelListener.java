package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PendingLoadCancelListener
  implements DialogInterface.OnCancelListener
{
  final PlayerActivity activity;

  PendingLoadCancelListener(PlayerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // No-op without a load task. Otherwise it cancels the task, allowing interruption, and removes
    // dialog 3 so it is rebuilt next time.
    if (this.activity.trackLoadTask != null)
    {
      this.activity.trackLoadTask.cancel(true);
      PlayerActivity.access$5300(this.activity);
      PlayerActivity.access$5000(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
