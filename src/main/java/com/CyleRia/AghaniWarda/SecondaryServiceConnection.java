package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145698 to the playback service and reconciles its playlist with the one the service
 * already holds.
 */
final class SecondaryServiceConnection implements ServiceConnection {
    final Audio145698 owner;
    SecondaryServiceConnection(Audio145698 owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName n, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder fails this cast.
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.serviceConnected = true;
        owner.refreshSeekBar();
        Audio145698.refreshPlayerControls();
        if (owner.audioService.getState() == PlayerState.Paused)
            Audio145698.onPausedOnConnect(owner);
        // There are three cases. If the service has no playlist, it takes ours. If its list
        // matches ours, we adopt its instance. Otherwise nothing changes.
        if (owner.playlist != null && owner.audioService != null) {
            Playlist serviceList = owner.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.preparePlaylist();
                owner.audioService.setPlaybackMode(Audio145698.getPlaybackModeValue());
            } else if (owner.playlist.matches(serviceList)) {
                // From here on, the activity and the service refer to the same playlist object.
                owner.playlist = serviceList;
                owner.audioService.preparePlaylist();
                owner.audioService.setPlaybackMode(Audio145698.getPlaybackModeValue());
                Audio145698.getPlaybackModeValue();
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio145698.getPlaybackModeValue();
            if (owner.initialSync) {
                Audio145698.restoreTrackInfo(owner);
                Audio145698.restoreListPosition(owner);
            }
        }
        Audio145698.onServiceReady(owner);
    }
    @Override
    public final void onServiceDisconnected(ComponentName n) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceConnected = false;
    }
}
