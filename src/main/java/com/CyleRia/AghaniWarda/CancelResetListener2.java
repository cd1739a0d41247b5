/*
 * When a dialog is cancelled, this clears the owner's showingTrackInfo flag, so track info no
 * longer counts as shown.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelResetListener2 implements DialogInterface.OnCancelListener {
    final Audio145776 owner;

    CancelResetListener2(Audio145776 o) {
      owner = o;
    }

    public final void onCancel(DialogInterface dialog) {
      owner.showingTrackInfo = false;
    }
  }
