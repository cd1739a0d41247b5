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
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceConnected = true;
		audio.updateControls();
		Audio145688.getLogTag();
		PlayerState playerState = audio.audioService.getState();
		if (playerState == PlayerState.Paused) {
			audio.showPausedState();
		}
		if (audio.playlist != null && audio.audioService != null) {
			final Playlist currentPlaylist = audio.audioService.getPlaylist();
			// An absent or empty service playlist is replaced by this screen's playlist.
			if (currentPlaylist == null|| currentPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setPlaylistId(Audio145688.getPlaylistId());
			} else {
				// A matching service playlist is adopted instead, so the screen and the adapter
				// share the service's instance.
				if (audio.playlist.matches(currentPlaylist)) {
					audio.playlist = currentPlaylist;
					audio.audioService.notifyPlaylistChanged();
					audio.audioService.setPlaylistId(Audio145688.getPlaylistId());
					Audio145688.getPlaylistId();
					PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(currentPlaylist);
					}
				}
			}
			Audio145688.getPlaylistId();
			// Auto-play waits until the service is bound and the playlist is set; the flag is
			// cleared so it runs once.
			if (audio.autoPlayPending) {
				audio.startAutoPlay();
				audio.clearAutoPlay();
			}
		}
		// Called on every connect, with or without a playlist.
		audio.updateCacheState();
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.serviceConnected = false;
	}	
	
}
