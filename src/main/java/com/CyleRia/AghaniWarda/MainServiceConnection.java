/*
 * Connects Audio145697 to the playback service. On connect it stores the service, sets
 * serviceBound, refreshes the seek bar, reconciles playlists and updates the shuffle and repeat
 * indicators. On disconnect it only clears serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MainServiceConnection implements ServiceConnection {
    final Audio145697 owner;
    MainServiceConnection(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName n, IBinder binder) {
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        // progressTicker is started only when the player is Paused.
        if (owner.audioService.getState() == PlayerState.Paused)
            owner.progressTicker.start();
        if (owner.playlist != null && owner.audioService != null) {
            Playlist serviceList = owner.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own. A matching
            // one is adopted so the activity and adapter use the service's object, and a different
            // non-empty one is left alone.
            if (serviceList == null || serviceList.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
            } else if (owner.playlist.isSamePlaylist(serviceList)) {
                owner.playlist = serviceList;
                owner.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // autoPlayPending makes the list view go through updateListAdapter again.
            if (owner.autoPlayPending) {
                owner.updateListAdapter(owner.getListView());
            }
        }
        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }
    @Override
    public final void onServiceDisconnected(ComponentName n) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
