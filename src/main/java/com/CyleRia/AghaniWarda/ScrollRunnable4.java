/*
 * When run, scrolls the given ScrollView to the vertical offset stored in the activity's
 * trackInfoScrollY, with the horizontal offset kept at zero.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {

   final Audio145779 activity;
   final ScrollView view;

   ScrollRunnable4 (final Audio145779 iactivity, final ScrollView iview)
    {
      super ();
      activity = iactivity;
      view = iview;
   }

   @Override
   public void run ()
    {
      view . scrollTo (0, activity . trackInfoScrollY);
   }
      //method run

}
