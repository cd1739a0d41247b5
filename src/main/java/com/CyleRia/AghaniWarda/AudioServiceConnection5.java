package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this activity's.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Audio145621 owner;

    AudioServiceConnection5(Audio145621 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// The binder must be a ServiceBinder wrapping an AudioService, otherwise the cast throws.
    	owner.audioService = (AudioService) ((ServiceBinder) service).getService();
    	owner.serviceBound = true;

    	// Sync the seek bar
    	owner.updateSeekBar();

        // A paused player starts the current time blinking before the playlist check, so it
        // applies even when owner has no playlist.
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio145621.startPositionTimer(owner);
        }

    	// Check for playlist values and that service is available
    	if (owner.playlist != null && owner.audioService != null) {

    		// Get the playlist (if any) maintained by the service
    		Playlist playlist = owner.audioService.getPlaylist();

    		// An absent or empty service playlist is replaced by this activity's; otherwise the
    		// service's instance of this same playlist wins and the adapter switches to it.
    		if (playlist == null || playlist.size() == 0) {
    			// Set the default Playlist and refresh
    			owner.audioService.setPlaylist(owner.playlist);
    			owner.audioService.refresh();

    		} else if (owner.playlist.isSamePlaylist(playlist)) {

    			// Replace the client and adapter playlist with service playlist
    			owner.playlist = playlist;
    			owner.audioService.refresh();

    			PlaylistAdapter listAdapter = (PlaylistAdapter) owner.getListAdapter();
    			if (listAdapter != null) {
    				listAdapter.setPlaylist(playlist);
    			}
    		}

    		// On a fresh create the list is shown again, which may auto-play the first track
    		if (owner.autoPlayPending) {
    			Audio145621.showPlaylist(owner, owner.getListView());
    		}
    	}

    	// Called whether or not a playlist was present.
    	Audio145621.updateIndicators(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	owner.serviceBound = false;
    }
}
