/*
 * Connects Audio145698 to the playback service. On connect it stores the service, sets
 * serviceConnected, refreshes the seek bar, reconciles playlists and updates the mode indicators.
 * On disconnect it only clears serviceConnected.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection implements ServiceConnection {
    final Audio145698 owner;
    SecondaryServiceConnection(Audio145698 owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName n, IBinder binder) {
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.serviceConnected = true;
        owner.refreshSeekBar();
        // The time blink starts only when the player is Paused.
        if (owner.audioService.getState() == PlayerState.Paused)
            owner.startTimeBlink();
        if (owner.playlist != null && owner.audioService != null) {
            Playlist serviceList = owner.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own. A matching
            // one is adopted so the activity and adapter share the service's object, and a
            // different non-empty one is left alone.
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
            // On a fresh launch the list is bound again, which may autoplay and clears autoPlayPending.
            if (owner.autoPlayPending) {
                owner.updateListAdapter(owner.getListView());
            }
        }
        owner.updateModeIndicators();
    }
    @Override
    public final void onServiceDisconnected(ComponentName n) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceConnected = false;
    }
}
