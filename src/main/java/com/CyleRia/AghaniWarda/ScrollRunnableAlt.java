/*
 * Scrolls the ScrollView to x 0 and the activity's saved trackInfoScrollY, which is read at run
 * time rather than when the runnable is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollRunnableAlt implements Runnable {

   final Audio145780 activity;
   final ScrollView view;

   ScrollRunnableAlt (final Audio145780 iactivity, final ScrollView iview)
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
