/*
 * On binding, stores the AudioService on Audio145712, refreshes the controls and starts the
 * progress timer when playback is paused, then reconciles playlists. An empty service receives the
 * activity's playlist, while a matching one replaces the activity's copy so that both share one
 * object. Disconnection only clears serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection {
	final Audio145712 audio;
	PlaybackServiceConnection8( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onServiceConnected( ComponentName name, IBinder service ) {
		audio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
		audio.serviceBound = true;
		audio.updateControls();
		// A paused player starts blinking the current time at once.
		if ( audio.audioService.getState() == PlayerState.Paused ) {
			audio.startProgressTimer();
		}
		Playlist serviceList;
		if ( audio.playlist != null && audio.audioService != null ) {
			serviceList = audio.audioService.getPlaylist();
			// A null or empty service playlist counts as nothing loaded, so the activity's list is
			// pushed into the service.
			if ( serviceList == null || serviceList.size() == 0 ) {
				audio.audioService.setPlaylist( audio.playlist );
				audio.audioService.refresh();
			} else if ( audio.playlist.isSamePlaylist( serviceList ) ) {
				// Adopting the service's instance keeps the adapter and the service on the same
				// list; a different non-empty playlist is left alone on both sides.
				audio.playlist = serviceList;
				audio.audioService.refresh();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( serviceList );
				}
			}
			// On a fresh start the list is bound again once the playlist has been settled, which
			// may auto-play.
			if ( audio.initialLoad ) {
				audio.updateList( audio.getListView() );
			}
		}
		// The mode indicators refresh last, after any playlist swap.
		audio.updateModeIndicators();
	}
	public final void onServiceDisconnected( ComponentName name ) {
		audio.serviceBound = false;
	}
}
