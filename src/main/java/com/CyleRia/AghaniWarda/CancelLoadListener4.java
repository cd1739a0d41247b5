/*
 * When the dialog is cancelled, this cancels the running trackInfoLoader and removes dialog 3. If
 * there is no loader, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelLoadListener4 implements DialogInterface.OnCancelListener {
    final Audio145776 owner;

    CancelLoadListener4(Audio145776 o) {
      owner = o;
    }

    public final void onCancel(DialogInterface dialog) {
      if (null != owner.trackInfoLoader) {
        owner.trackInfoLoader.cancel(true);
        owner.removeDialog(3);
      }
    }
  }
