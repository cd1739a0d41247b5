/*
 * Scrolls a ScrollView to the activity's trackInfoScrollY, with x fixed at 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
    final Audio145619 activity;
    final ScrollView listView;

    ScrollRunnable(Audio145619 activity, ScrollView listView)
    {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public final void run()
    {
        // The offset is read when run, not when constructed, so later changes to it still apply.
        listView.scrollTo(0, activity.trackInfoScrollY);
    }
}
