/*
 * Connects the owner activity to the audio service and syncs the two playlists. On connect it
 * stores the service and marks the owner bound. It then refreshes the seek bar and state. Next it
 * reconciles the owner's playlist with the service's and may start playback. Every connection ends
 * with a playlist cache update request. Disconnect only clears isBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
	final Audio145775 owner;

	AudioServiceConnection8 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected (ComponentName name, IBinder service) {
		// The service and isBound are stored before refreshSeekBar and updateState run, so both
		// calls see the new service.
		owner.audioService = (AudioService) ((ServiceBinder) service).a();
		owner.isBound = true;
		owner.refreshSeekBar();
		Audio145775.updateState();

		if (owner.audioService.u() == PlayerState.Paused)
			owner.removeNotification();
		if (owner.playlist != null && owner.audioService != null) {
			final Playlist playlist = owner.audioService.t();

			// A non-empty service playlist is adopted only when owner.playlist.a returns true for
			// it. A null or empty one is replaced by the owner's playlist.
			if (playlist != null && playlist.c() != 0) {
				if (owner.playlist.a (playlist)) {
					owner.playlist = playlist;
					owner.audioService.b();
					owner.audioService.c (Audio145775.getPlaybackSettings());
					Audio145775.getPlaybackSettings();

					final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();

					if (adapter != null)
						adapter.a (playlist);
				}
			} else {
				owner.audioService.a (owner.playlist);
				owner.audioService.b();
				owner.audioService.c (Audio145775.getPlaybackSettings());
			}

			Audio145775.getPlaybackSettings();

			// freshStart starts playback only after the service holds a playlist.
			if (owner.freshStart) {
				owner.startPlayback();
				owner.checkBufferingState();
			}
		}

		// This runs even when owner.playlist is null.
		owner.requestPlaylistCacheUpdate();
	}

	@Override
	public final void onServiceDisconnected (ComponentName name) {
		owner.isBound = false;
	}
}
