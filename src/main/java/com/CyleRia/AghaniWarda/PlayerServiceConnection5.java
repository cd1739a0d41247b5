/*
 * Keeps the connected player service on audio, sets serviceConnected, updates the seek bar, and
 * starts progressTimer when the player is paused and a timer exists. It then syncs playlists: an
 * equal non-empty playlist on the service is adopted and handed to the adapter, while an empty or
 * missing one is replaced by the screen's. The shuffle and repeat indicators are redrawn at the
 * end of every connection.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceConnected = true;
		audio.updateSeekBar();
		// A paused player starts the current time blinking.
		if (audio.audioService.getState() == PlayerState.Paused && audio.progressTimer != null)
			audio.progressTimer.start();
		if (audio.playlist != null && audio.audioService != null) {
			Playlist loaded = audio.audioService.getPlaylist();
			// If the service has a different non-empty playlist, nothing is pushed or adopted.
			if (loaded != null && loaded.size() != 0) {
				if (audio.playlist.isSamePlaylist(loaded)) {
					audio.playlist = loaded;
					audio.audioService.refresh();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(loaded);
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
			}
			// On the first load the list is bound again, which may autoplay and clears firstLoad.
			if (audio.firstLoad) {
				audio.refreshList(audio.getListView());
			}
		}
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	public void onServiceDisconnected(ComponentName name) {
		// audioService still holds the old reference after this.
		audio.serviceConnected = false;
	}

	PlayerServiceConnection5(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	private final Audio145699 audio;
}
