package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound AudioService and reconciles the activity's playlist with the one the service
 * holds.
 */
final class PlaybackServiceConnection8 implements ServiceConnection {
	final Audio145712 audio;
	PlaybackServiceConnection8( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onServiceConnected( ComponentName name, IBinder service ) {
		audio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
		audio.serviceBound = true;
		audio.updateControls();
		Audio145712.access$4000();
		if ( audio.audioService.getState() == PlayerState.Paused ) {
			Audio145712.access$6800( audio );
		}
		Playlist serviceList;
		if ( audio.playlist != null && audio.audioService != null ) {
			serviceList = audio.audioService.getPlaylist();
			// An empty service adopts this playlist. A matching one replaces the local copy, so
			// activity, service and adapter share one instance.
			if ( serviceList == null || serviceList.size() == 0 ) {
				audio.audioService.setPlaylist( audio.playlist );
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setListener( Audio145712.access$4800() );
			} else if ( audio.playlist.matches( serviceList ) ) {
				audio.playlist = serviceList;
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setListener( Audio145712.access$4800() );
				Audio145712.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( serviceList );
				}
			}
			Audio145712.access$4800();
			// A pending restore runs only after the playlist has been settled.
			if ( audio.restorePending ) {
				Audio145712.access$7600( audio );
				Audio145712.access$7700( audio );
			}
		}
		Audio145712.access$7100( audio );
	}
	/**
	 * Only serviceBound is cleared here.
	 */
	public final void onServiceDisconnected( ComponentName name ) {
		audio.serviceBound = false;
	}
}
