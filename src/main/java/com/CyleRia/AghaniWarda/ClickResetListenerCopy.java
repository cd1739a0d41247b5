/*
 * Any button click on the dialog, whatever its which value, clears the owner's showingTrackInfo
 * flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClickResetListenerCopy implements DialogInterface.OnClickListener {
    final Audio145777 owner;

    ClickResetListenerCopy(Audio145777 o) {
      owner = o;
    }

    public final void onClick(DialogInterface dialog, int which) {
      owner.showingTrackInfo = false;
    }
  }
