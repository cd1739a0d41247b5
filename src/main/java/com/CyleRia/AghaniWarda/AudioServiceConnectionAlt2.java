package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {
	final Audio145776 owner;

	AudioServiceConnectionAlt2 (Audio145776 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected (ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		// The fields are set first so that updateSeekBar can see the service.
		owner.serviceConnected = true;
		owner.updateSeekBar();

		// A paused player starts the current time blinking.
		if (owner.audioService.getState() == PlayerState.Paused)
			owner.startProgressTimer();
		if (owner.playlist != null && owner.audioService != null) {
			final Playlist playlist = owner.audioService.getPlaylist();

			// A non-empty service playlist is adopted only when it is this same playlist; a
			// null or empty one is replaced by this activity's playlist.
			if (playlist != null && playlist.size() != 0) {
				if (owner.playlist.isSamePlaylist (playlist)) {
					owner.playlist = playlist;
					owner.audioService.refresh();

					final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();

					if (adapter != null)
						adapter.setPlaylist (playlist);
				}
			} else {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
			}

			// On a fresh launch the list is bound again once the service holds a playlist, which
			// may start playback.
			if (owner.autoPlayPending) {
				owner.updateListAdapter(owner.getListView());
			}
		}

		// Runs on every connect, even with a null playlist.
		owner.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected (ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		owner.serviceConnected = false;
	}
}
