/*
 * When the dialog is cancelled and a metadata load is running, the load is cancelled with
 * interruption allowed, the owner's pending track and task references are cleared, and dialog 3 is
 * removed. If no task exists, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/** Handles cancellation of metadata loading. */
final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    final Audio145702 owner;

    CancelLoadListener2(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.metadataLoadTask != null) {
            owner.metadataLoadTask.cancel(true);
            Audio145702.clearPendingTrackItem(owner);
            Audio145702.clearMetadataLoadTask(owner);
            owner.removeDialog(3);
        }
    }
}
