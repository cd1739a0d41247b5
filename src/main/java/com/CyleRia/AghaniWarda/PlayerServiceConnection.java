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
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.connected = true;
        this.audio.updateSeekBar();
        Audio145789.access$4000();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio145789.access$6800(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty player takes this activity's playlist. A matching one is adopted instead,
            // so the activity, adapter and player share one instance. A playlist that is neither
            // empty nor matching is left alone on both sides.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setMode(Audio145789.access$4800());
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setMode(Audio145789.access$4800());
                Audio145789.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio145789.access$4800();
            if (this.audio.needsInitialSeek) {
                Audio145789.access$7600(this.audio);
                Audio145789.access$7700(this.audio);
            }
        }
        Audio145789.access$7100(this.audio);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.connected = false;
    }
}
