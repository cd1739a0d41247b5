/*
 * Moves the ScrollView to Audio145794's trackInfoScrollY at the moment of running, keeping the
 * horizontal offset at 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
  implements Runnable
{
  final Audio145794 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnable3(Audio145794 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
