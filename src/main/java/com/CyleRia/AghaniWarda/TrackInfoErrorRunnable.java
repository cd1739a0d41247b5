/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio145787 audio;

    TrackInfoErrorRunnable(Audio145787 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
