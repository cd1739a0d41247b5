/*
 * On dialog cancel, clears the activity's showingTrackInfo flag; the dialog argument is ignored,
 * so any dialog using this listener clears it.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {

   final Audio145779 activity;

   PlayerCancelListener (final Audio145779 iactivity)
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
