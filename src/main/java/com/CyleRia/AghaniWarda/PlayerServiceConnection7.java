package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {

    final Audio145706 player;

    PlayerServiceConnection7(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        // A service already paused on connect starts the current time blinking.
        if (player.audioService.getState() == PlayerState.Paused) {
            player.progressTimer.start();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist serviceList = player.audioService.getPlaylist();
            // An empty service playlist takes this playlist. The service's instance of this same
            // playlist replaces the local one; another playlist is left alone.
            if (serviceList == null || serviceList.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
            } else if (player.playlist.isSamePlaylist(serviceList)) {
                player.playlist = serviceList;
                player.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // On firstStart, and only with a playlist, the list is bound again, which may
            // auto-play.
            if (player.firstStart) {
                player.restoreListState(player.getListView());
            }
        }
        player.updateShuffleIndicator(player.getPlaylistMode());
        player.updateRepeatIndicator(player.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceConnected = false;
    }
}
