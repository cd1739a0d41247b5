/*
 * Cancelling the dialog calls cancel(true) on trackInfoTask and removes dialog 3; with no task,
 * nothing happens and dialog 3 stays.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener {

    final Audio145704 player;

    CancelTaskOnCancel2(Audio145704 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.removeDialog(3);
        }
    }
}
