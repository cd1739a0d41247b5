package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/** Handles cancel event on the loading dialog. */
final class CancelTaskListener5 implements DialogInterface.OnCancelListener {

    final Audio145701 owner;

    CancelTaskListener5(Audio145701 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing unless a metadata load is pending. cancel(true) also interrupts the worker
        // thread if it is running.
        if (owner.metadataLoadTask != null) {
            owner.metadataLoadTask.cancel(true);
            owner.resetTrackInfo();
            Audio145701.clearTrackMetadata(owner);
            owner.removeDialog(3);
        }
    }
}
