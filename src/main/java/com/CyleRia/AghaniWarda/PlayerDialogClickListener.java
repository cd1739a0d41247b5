/*
 * Any button click on a dialog using this listener clears the activity's showingTrackInfo flag;
 * which button was pressed is not checked.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {

   final Audio145779 activity;

   PlayerDialogClickListener (final Audio145779 iactivity)
    {
      super ();
      activity = iactivity;
   }

   @Override
   public void onClick (final DialogInterface dialog, final int which)
    {
      activity . showingTrackInfo = false;
   }
      //method onClick

}
