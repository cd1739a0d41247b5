/*
 * Clears showingTrackInfo on the Audio145780 activity whenever a dialog it is attached to is
 * cancelled, whatever that dialog is.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerCancelListenerAlt implements DialogInterface.OnCancelListener {

   final Audio145780 activity;

   PlayerCancelListenerAlt (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   @Override
   public void onCancel (final DialogInterface dialog)
    {
      activity . showingTrackInfo = false;
   }
      //method onCancel

}
