/*
 * Cancelling the dialog sets the player's showingTrackInfo back to false and changes nothing else.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClearPlayingOnCancel implements DialogInterface.OnCancelListener {

    final Audio145704 player;

    ClearPlayingOnCancel(Audio145704 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
