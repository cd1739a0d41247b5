/*
 * When the track-info progress dialog is cancelled, this stops the activity's running track-info
 * task and discards that dialog.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelLoadListener145779 implements DialogInterface.OnCancelListener {

   final Audio145779 activity;

   CancelLoadListener145779 (final Audio145779 iactivity)
    {
      super ();
      activity = iactivity;
   }

   @Override
   public void onCancel (final DialogInterface dialog)
    {
      // Nothing happens when no task exists. Otherwise the task is cancelled with interruption
      // allowed and dialog 3 is removed.
      if (activity . trackInfoTask != null)  {

         activity . trackInfoTask . cancel (true);
         // removeDialog discards the managed dialog, so the next showDialog(3) builds it fresh.
         activity . removeDialog (3);
      }
   }
      //method onCancel

}
