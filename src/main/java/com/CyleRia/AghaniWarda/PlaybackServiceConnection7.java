/*
 * Stores the bound player service on audio, marks it bound, refreshes the seek bar, and starts the
 * progress timer if the player is paused. If the service holds a non-empty playlist equal to the
 * screen's, that instance replaces the screen's and goes to the adapter. If the service holds an
 * empty or missing playlist, it receives the screen's. Icons are refreshed last in every case, and
 * a disconnect clears only serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio145700.startProgressTimer(audio);
		if (audio.playlist != null && audio.audioService != null) {
			Playlist loaded = audio.audioService.getPlaylist();
			// A different non-empty playlist on the service is left in place, and neither side is
			// changed.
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
			// On the first launch the list is bound again, which may autoplay and clears firstLaunch.
			if (audio.firstLaunch) {
				audio.refreshListAdapter(audio.getListView());
			}
		}
		Audio145700.refreshIcons(audio);
	}

	public void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}

	PlaybackServiceConnection7(Audio145700 audio) {
		super();
		this.audio = audio;
	}

	private final Audio145700 audio;
}
