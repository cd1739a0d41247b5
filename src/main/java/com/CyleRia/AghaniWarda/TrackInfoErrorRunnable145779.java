/*
 * A Runnable tied to one Audio145779 activity that tells the user a track-info lookup failed,
 * using a long toast.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable145779 implements Runnable {

   /**
    * Used both as the owner of the dialog to remove and as the context for the toast.
    */
   final Audio145779 activity;

   TrackInfoErrorRunnable145779 (final Audio145779 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Removes dialog 3 before the toast so a failure does not leave it showing.
    */
   @Override
   public void run ()
    {
      activity . removeDialog (3);
      Toast . makeText (activity, R . string . unable_to_get_track_info, Toast . LENGTH_LONG) . show ();
   }
      //method run

}
