package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {

   final Audio145780 activity;

   CancelLoadListenerAlt (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   @Override
   public void onCancel (final DialogInterface dialog)
    {
      // Nothing happens when no task exists. Otherwise the task is cancelled with interruption
      // allowed and dialog 3 is removed.
      if (activity . infoTask != null)  {

         activity . infoTask . cancel (true);
         activity . removeDialog (3);
      }
   }
      //method onCancel

}
