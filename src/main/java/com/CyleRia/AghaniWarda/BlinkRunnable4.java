/*
 * Flips the current-time view between visible and invisible on each run, toggling the activity's
 * shared blinkVisible flag; it does nothing while timeCurrentView is null.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable4
  implements Runnable
{
  final Audio145795 activity;

  BlinkRunnable4(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.timeCurrentView != null)
    {
      if (this.activity.blinkVisible)
        this.activity.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
      this.activity.blinkVisible = !this.activity.blinkVisible;
    }
  }
}
