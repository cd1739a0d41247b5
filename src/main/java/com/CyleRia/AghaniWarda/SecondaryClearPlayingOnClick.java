/*
 * Any button click, whatever its which value, sets the Audio145706 player's showingTrackInfo to
 * false and does nothing more.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class SecondaryClearPlayingOnClick implements DialogInterface.OnClickListener {

    final Audio145706 player;

    SecondaryClearPlayingOnClick(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
