/*
 * Resets Audio145794's showingTrackInfo to false when its attached dialog is cancelled; no task or
 * other dialog is touched.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio145794 activity;

  LoadingCancelListener(Audio145794 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
