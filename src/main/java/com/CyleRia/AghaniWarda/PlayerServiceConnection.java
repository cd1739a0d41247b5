/*
 * Binds the player screen to the audio service and syncs both sides on connect. It stores the
 * service, marks it connected, updates the seek bar and starts the progress ticker if playback is
 * paused. Then it reconciles the playlists and refreshes the shuffle and repeat indicators.
 * Disconnect only clears the connected flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio145789 audio;

    PlayerServiceConnection(Audio145789 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.connected = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.progressTicker.start();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An absent or empty service playlist takes the screen's playlist. A matching one
            // replaces the screen's copy, so screen, adapter and service share the service's
            // object. A different, non-empty playlist is left alone and no refresh is called.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
            } else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.audio.autoPlayPending) {
                this.audio.updateList(this.audio.getListView());
            }
        }
        this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.connected = false;
    }
}
