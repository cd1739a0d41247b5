/*
 * Connects the activity to the audio service once binding completes: it stores the service, marks
 * bound, refreshes the controls and starts progressTimer when the service is paused. It then
 * reconciles playlists. A non-empty service playlist that isSamePlaylist replaces the activity's
 * copy and the adapter's, while a null or empty one is filled from the activity. The shuffle and
 * repeat indicators are refreshed last, after the playlist step. Disconnection only clears bound,
 * and audioService keeps its reference.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio145684 activity;

    AudioServiceConnection3(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService, or these
        // casts throw ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.bound = true;
        this.activity.refreshControls();
        // The current time blinks only when the service is paused.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTimer.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that is not the same playlist is left alone on both
                // sides.
                if (this.activity.playlist.isSamePlaylist(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.refresh();
                    AudioService audioService = this.activity.audioService;
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                AudioService audioService = this.activity.audioService;
            }
            // The list is bound again (position, auto-start) only when firstStart is set.
            if (this.activity.firstStart) {
                this.activity.bindList(this.activity.getListView());
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.bound = false;
    }
}
