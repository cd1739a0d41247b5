package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable implements Runnable {

   final Audio145780 activity;

   BlinkRunnable (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Each run flips currentTimeView's visibility and debugFlag, so repeated runs make it blink. A
    * null view changes nothing.
    */
   @Override
   public void run ()
    {
      if (activity . currentTimeView != null)  {

         if (activity . debugFlag)
            activity . currentTimeView . setVisibility (View . VISIBLE);
         else
            activity . currentTimeView . setVisibility (View . INVISIBLE);
         activity . debugFlag = !activity . debugFlag;
      }
   }
      //method run

}
