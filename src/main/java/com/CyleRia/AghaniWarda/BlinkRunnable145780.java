/*
 * Blinks Audio145780's current-time view by reading and changing the activity's own
 * currentTimeView and blinkVisible fields. The activity decides when, and how often, run is
 * called.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable145780 implements Runnable {

   final Audio145780 activity;

   BlinkRunnable145780 (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Each run flips currentTimeView's visibility and blinkVisible, so repeated runs make it blink. A
    * null view changes nothing.
    */
   @Override
   public void run ()
    {
      if (activity . currentTimeView != null)  {

         if (activity . blinkVisible)
            activity . currentTimeView . setVisibility (View . VISIBLE);
         else
            activity . currentTimeView . setVisibility (View . INVISIBLE);
         // The flag is flipped after it is used. A true value shows the view and leaves false for
         // the next run, which hides it.
         activity . blinkVisible = !activity . blinkVisible;
      }
   }
      //method run

}
