package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
	/**
	 * The binder must be a ServiceBinder, or the cast throws.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		// audioService is set before the seek bar and state refreshes that use it.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceConnected = true;
		audio.updateSeekBar();
		Audio145699.refreshPlaybackState();
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio145699.restorePlayback(audio);
		if (audio.playlist != null && audio.audioService != null) {
			Playlist loaded = audio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if shouldReplaceWith allows it.
			// Otherwise this playlist is pushed to the service.
			if (loaded != null && loaded.size() != 0) {
				if (audio.playlist.shouldReplaceWith(loaded)) {
					audio.playlist = loaded;
					audio.audioService.preparePlaylist();
					audio.audioService.restorePosition(Audio145699.getSavedPosition());
					Audio145699.getSavedPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(loaded);
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.preparePlaylist();
				audio.audioService.restorePosition(Audio145699.getSavedPosition());
			}
			Audio145699.getSavedPosition();
			// The pending load runs only on the first load.
			if (audio.firstLoad) {
				Audio145699.applyPendingLoad(audio);
				Audio145699.loadPendingPlaylist(audio);
			}
		}
		// Runs on every connection, even when no playlist is set.
		Audio145699.onConnectionFinished(audio);
	}

	public void onServiceDisconnected(ComponentName name) {
		audio.serviceConnected = false;
	}

	PlayerServiceConnection5(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	private final Audio145699 audio;
}
