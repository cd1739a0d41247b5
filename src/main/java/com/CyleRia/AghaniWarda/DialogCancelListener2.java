/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * instance with the back key.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogCancelListener2
  implements DialogInterface.OnCancelListener
{
  final Audio145795 activity;

  DialogCancelListener2(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
