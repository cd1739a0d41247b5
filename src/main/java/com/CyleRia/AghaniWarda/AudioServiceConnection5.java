package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this activity's.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Audio145701 owner;

    AudioServiceConnection5(Audio145701 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// The binder must be a ServiceBinder wrapping an AudioService, otherwise the cast throws.
    	owner.audioService = (AudioService) ((ServiceBinder) service).getService();
    	owner.serviceBound = true;

    	// Sync the seek bar
    	owner.refreshSeekBar();

    	owner.refreshProgressViews();

        // Paused state is restored before the playlist check, so it applies even when owner has no
        // playlist.
        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.restorePausedState();
        }

    	// Check for playlist values and that service is available
    	if (owner.playlist != null && owner.audioService != null) {

    		// Get the playlist (if any) maintained by the service
    		Playlist playlist = owner.audioService.getPlaylist();

    		// An absent or empty service playlist is replaced by this activity's; otherwise a
    		// differing service playlist wins and the adapter switches to it.
    		if (playlist == null || playlist.size() == 0) {
    			// Set the default Playlist and refresh
    			owner.audioService.setPlaylist(owner.playlist);
    			owner.audioService.refreshPlaylist();
                owner.audioService.setPlaybackState(owner.getPlaybackState());

    		} else if (owner.playlist.isDifferentFrom(playlist)) {

    			// Replace the client and adapter playlist with service playlist
    			owner.playlist = playlist;
    			owner.audioService.refreshPlaylist();
                owner.audioService.setPlaybackState(owner.getPlaybackState());

    			owner.getPlaybackState();

    			PlaylistAdapter listAdapter = (PlaylistAdapter) owner.getListAdapter();
    			if (listAdapter != null) {
    				listAdapter.setPlaylist(playlist);
    			}
    		}

    		owner.getPlaybackState();

    		// Show first launch tips and set initial state
    		if (owner.firstLaunch) {
    			owner.showFirstLaunchHelp();
    			owner.applyFirstLaunchState();
    		}
    	}

    	// Called whether or not a playlist was present.
    	owner.finishServiceBinding();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	owner.serviceBound = false;
    }
}
