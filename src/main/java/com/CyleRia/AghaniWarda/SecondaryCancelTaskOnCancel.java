/*
 * Cancelling the dialog calls cancel(true) on infoTask and removes dialog 3; if infoTask is null,
 * nothing happens and dialog 3 is kept.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class SecondaryCancelTaskOnCancel implements DialogInterface.OnCancelListener {

    final Audio145706 player;

    SecondaryCancelTaskOnCancel(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.removeDialog(3);
        }
    }
}
