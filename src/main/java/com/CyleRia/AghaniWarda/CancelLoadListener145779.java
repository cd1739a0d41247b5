package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

   final Audio145779 activity;

   CancelLoadListener (final Audio145779 iactivity)
    {
      super ();
      activity = iactivity;
   }

   @Override
   public void onCancel (final DialogInterface dialog)
    {
      // Nothing happens when no task exists. Otherwise the task is cancelled with interruption
      // allowed and the info state is reset.
      if (activity . trackInfoTask != null)  {

         activity . trackInfoTask . cancel (true);
         activity . prepareInfoDialog ();
         activity . resetTrackInfo ();
         activity . removeDialog (3);
      }
   }
      //method onCancel

}
