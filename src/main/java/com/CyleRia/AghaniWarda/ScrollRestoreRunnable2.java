/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with x at 0. The value is
 * read when the runnable runs, not when it is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollRestoreRunnable2
  implements Runnable
{
  final Audio145795 activity;
  final ScrollView scrollView;

  ScrollRestoreRunnable2(Audio145795 activity, ScrollView scrollView)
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
