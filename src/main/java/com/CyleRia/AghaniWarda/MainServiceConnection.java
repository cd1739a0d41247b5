package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the playback service and reconciles this activity's playlist with the one
 * the service already holds.
 */
final class MainServiceConnection implements ServiceConnection {
    final Audio145697 owner;
    MainServiceConnection(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName n, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder fails this cast.
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.serviceStarted = true;
        owner.updateSeekBar();
        Audio145697.refreshPlayerControls();
        if (owner.audioService.getState() == PlayerState.Paused)
            Audio145697.onPausedOnConnect(owner);
        // There are three cases. If the service has no playlist, it takes ours. If its list
        // matches ours, we adopt its instance. Otherwise neither side changes.
        if (owner.playlist != null && owner.audioService != null) {
            Playlist serviceList = owner.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.preparePlaylist();
                owner.audioService.setPlaybackMode(Audio145697.getPlaybackModeValue());
            } else if (owner.playlist.matches(serviceList)) {
                // After this, the activity and the service refer to the same playlist object.
                owner.playlist = serviceList;
                owner.audioService.preparePlaylist();
                owner.audioService.setPlaybackMode(Audio145697.getPlaybackModeValue());
                Audio145697.getPlaybackModeValue();
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio145697.getPlaybackModeValue();
            if (owner.needsInitialSync) {
                Audio145697.restoreTrackInfo(owner);
                Audio145697.restoreListPosition(owner);
            }
        }
        Audio145697.onServiceReady(owner);
    }
    @Override
    public final void onServiceDisconnected(ComponentName n) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceStarted = false;
    }
}
