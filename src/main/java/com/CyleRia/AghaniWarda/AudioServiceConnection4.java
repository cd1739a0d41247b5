/*
 * Links the Audio145688 screen to the playback service. On connect it stores the service and syncs
 * the seek bar. It then gives the service a playlist or adopts the service's copy, and updates the
 * mode indicators. On disconnect it only clears the bound flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
	
	private final Audio145688 audio;

	AudioServiceConnection4(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the binder is a ServiceBinder; any other binder throws
		// ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceConnected = true;
		audio.updateSeekBar();
		PlayerState playerState = audio.audioService.getState();
		// Only the Paused state starts the ticker here.
		if (playerState == PlayerState.Paused) {
			audio.startProgressTicker();
		}
		if (audio.playlist != null && audio.audioService != null) {
			final Playlist currentPlaylist = audio.audioService.getPlaylist();
			// An empty or missing service playlist receives the screen's playlist. An equal one
			// replaces the screen's instance, so the screen and the adapter share the service's
			// object.
			if (currentPlaylist == null|| currentPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
			} else {
				// A different non-empty playlist in the service is not touched.
				if (audio.playlist.isSamePlaylist(currentPlaylist)) {
					audio.playlist = currentPlaylist;
					audio.audioService.refresh();
					PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(currentPlaylist);
					}
				}
			}
			// Auto-play waits until the service is bound and the playlist is set; refreshList
			// clears the flag so it runs once.
			if (audio.autoPlayAllowed) {
				audio.refreshList(audio.getListView());
			}
		}
		audio.updateModeIndicators();
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The service reference stays set; only the flag changes.
		audio.serviceConnected = false;
	}	
	
}
