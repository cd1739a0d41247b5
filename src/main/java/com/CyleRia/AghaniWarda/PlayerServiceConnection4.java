/*
 * Links the Audio145690 screen to the playback service. On connect it stores the service and syncs
 * the seek bar. It then hands the service its playlist or adopts the service's instance, and
 * refreshes the indicators. Disconnecting only clears isServiceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
	
	private final Audio145690 audio;

	PlayerServiceConnection4(Audio145690 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.isServiceBound = true;
		audio.updateSeekBar();
		PlayerState playerState = audio.audioService.getState();
		// The progress timer is started here only for the Paused state.
		if (playerState == PlayerState.Paused) {
			audio.startProgressTimer();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist currentPlaylist = audio.audioService.getPlaylist();
			// A missing or empty service playlist takes the screen's. An equal one becomes the
			// screen's and the adapter's instance, so all three share one object.
			if (currentPlaylist == null || currentPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
			} else {
				// A different non-empty service playlist is left as it is.
				if (audio.playlist.isSamePlaylist(currentPlaylist)) {
					audio.playlist = currentPlaylist;
					audio.audioService.refresh();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(currentPlaylist);
					}
				}
			}
			// Auto-play waits until the service is bound and the playlist is set;
			// updateListAdapter clears freshLaunch so it runs once.
			if (audio.freshLaunch) {
				audio.updateListAdapter(audio.getListView());
			}
		}
		audio.refreshIndicators();		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// audioService keeps its old reference.
		audio.isServiceBound = false;
	}
}
