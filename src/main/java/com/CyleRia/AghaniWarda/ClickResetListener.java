/*
 * Any button click on the dialog, whatever its which value, clears showingTrackInfo on the owner.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Audio145776 owner;

    ClickResetListener(Audio145776 o) {
      owner = o;
    }

    public final void onClick(DialogInterface dialog, int which) {
      owner.showingTrackInfo = false;
    }
  }
