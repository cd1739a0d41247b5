/*
 * Any button click, whatever its which value, sets the player's showingTrackInfo to false and does
 * nothing more.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClearPlayingOnClick implements DialogInterface.OnClickListener {

    final Audio145704 player;

    ClearPlayingOnClick(Audio145704 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
