/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded; no other
 * owner state changes.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

/** Error loading track info. */
final class TrackInfoErrorRunnable9 implements Runnable {
    final Audio145702 owner;

    TrackInfoErrorRunnable9(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
