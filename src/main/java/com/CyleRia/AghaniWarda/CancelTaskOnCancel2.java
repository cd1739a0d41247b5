package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener {

    final Audio145704 player;

    CancelTaskOnCancel2(Audio145704 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing without a trackInfoTask; cancel(true) may interrupt its running background
        // thread.
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            Audio145704.access$5300(player);
            Audio145704.access$5000(player);
            player.removeDialog(3);
        }
    }
}
