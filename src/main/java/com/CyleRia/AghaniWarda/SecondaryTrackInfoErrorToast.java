/*
 * Removes dialog 3, then shows the unable_to_get_track_info toast, with the Audio145706 player as
 * the toast's Context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class SecondaryTrackInfoErrorToast implements Runnable {

    final Audio145706 player;

    SecondaryTrackInfoErrorToast(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
