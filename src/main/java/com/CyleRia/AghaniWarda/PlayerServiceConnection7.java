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
        Audio145706.access$4000();
        // access$6800 runs only when the service is already paused on connect.
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio145706.access$6800(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist serviceList = player.audioService.getPlaylist();
            // An empty service playlist takes this playlist. A different non-empty one replaces it
            // here, so the service's tracks win.
            if (serviceList == null || serviceList.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshQueue();
                player.audioService.setPlayMode(Audio145706.access$4800());
            } else if (player.playlist.isDifferentFrom(serviceList)) {
                player.playlist = serviceList;
                player.audioService.refreshQueue();
                player.audioService.setPlayMode(Audio145706.access$4800());
                Audio145706.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(serviceList);
                }
            }
            Audio145706.access$4800();
            // access$7600 and access$7700 run only on firstStart, and only with a playlist.
            if (player.firstStart) {
                Audio145706.access$7600(player);
                Audio145706.access$7700(player);
            }
        }
        Audio145706.access$7100(player);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceConnected = false;
    }
}
