/*
 * Button handler for an Audio145794 dialog: a click on any button resets showingTrackInfo to
 * false, whatever the which index.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final Audio145794 activity;

  DismissClickListener(Audio145794 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
