/*
 * On binding, stores the AudioService on Audio145784, updates the seek bar and starts
 * progressTimer if playback is paused, then reconciles playlists. An empty service takes the
 * activity's playlist; a matching one replaces the activity's copy and the adapter's list, so all
 * of them share the service's object. Disconnection only clears serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt3 implements ServiceConnection {
	final Audio145784 audio;
	PlaybackServiceConnectionAlt3( Audio145784 audio ) {
		this.audio = audio;
	}
	public final void onServiceConnected( ComponentName name, IBinder service ) {
		audio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if ( audio.audioService.getState() == PlayerState.Paused ) {
			audio.progressTimer.start();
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
				// A different non-empty service playlist leaves both sides unchanged.
				audio.playlist = serviceList;
				audio.audioService.refresh();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( serviceList );
				}
			}
			// The list is bound again (scroll restore, auto-play) only after the playlist has been
			// settled.
			if ( audio.autoPlayPending ) {
				audio.updateListAdapter(audio.getListView());
			}
		}
		// The indicators refresh last, after any playlist swap.
		audio.updateIndicators();
	}
	public final void onServiceDisconnected( ComponentName name ) {
		audio.serviceBound = false;
	}
}
