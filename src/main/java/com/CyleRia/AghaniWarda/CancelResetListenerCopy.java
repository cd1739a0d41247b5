/*
 * When a dialog is cancelled, this clears the owner's showingTrackInfo flag, so track info no
 * longer counts as shown.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelResetListenerCopy implements DialogInterface.OnCancelListener {
    final Audio145777 owner;

    CancelResetListenerCopy(Audio145777 o) {
      owner = o;
    }

    public final void onCancel(DialogInterface dialog) {
      owner.showingTrackInfo = false;
    }
  }
