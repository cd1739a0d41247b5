/*
 * When the dialog is cancelled, this cancels the running metadataTask and removes dialog 3. If
 * there is no task, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelLoadListenerCopy implements DialogInterface.OnCancelListener {
    final Audio145777 owner;

    CancelLoadListenerCopy(Audio145777 o) {
      owner = o;
    }

    public final void onCancel(DialogInterface dialog) {
      if (null != owner.metadataTask) {
        owner.metadataTask.cancel(true);
        owner.removeDialog(3);
      }
    }
  }
