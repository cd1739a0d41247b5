/*
 * Cancelling the dialog sets showingTrackInfo on the Audio145706 player back to false and changes
 * nothing else.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class SecondaryClearPlayingOnCancel implements DialogInterface.OnCancelListener {

    final Audio145706 player;

    SecondaryClearPlayingOnCancel(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
