/*
 * Handles Audio145706_PlaylistManager broadcasts for the activity. A loaded or expanded playlist
 * is fetched from the manager, given the stored shuffle and repeat modes, synced into the service
 * and shown in the list. A failed load falls back to expanding, and expansion errors clear the
 * refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145706$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio145706 activity;
	
	public Audio145706$PlaylistManagerReceiver(Audio145706 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Playlist newPlaylist;
			boolean syncPlayer = false;
			
			// This is decided before activity.playlist is replaced, so it compares the service
			// against the old playlist; a service with no playlist also counts as a match.
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
					syncPlayer = true;
				}
			}
			
			// The modes come from the activity's preferences and are applied to the new playlist,
			// overriding whatever the loaded copy carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			newPlaylist = Audio145706_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// Synchronize service with loaded playlist
				activity.syncServicePlaylist(activity.playlist);
				
				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded branch writes the playlist back; expansion requests already ask
				// the manager to save after expanding.
				activity.savePlaylist();
				
				// Always reset if it was the active playlist
				if (syncPlayer) {
					// audioService is non-null here, because syncPlayer only became true when it
					// was non-null above. This repeats the setPlaylist and refresh that
					// syncServicePlaylist made when the service is bound.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
							
				activity.updateSeekBar();
				
				if (activity.audioService != null && activity.isPlaylistPlaying()) {
					PlayerState playerState = activity.audioService.getState();
					
					// If the service is paused on this playlist, the timer is restarted, just as a
					// Paused state broadcast would do.
					if (playerState == PlayerState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}					
					}
				}				
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved copy was usable, so the playlist is rebuilt from resources through an
			// EXPAND request.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			Playlist newPlaylist;
			boolean syncPlayer = false;
			
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
					syncPlayer = true;
				}
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			newPlaylist = Audio145706_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				// Synchronize service with loaded playlist
				activity.syncServicePlaylist(activity.playlist);
				
				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Always reset if it was the active playlist
				if (syncPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}					
			}
			
			// This runs even when the manager has no playlist, so the spinner is cleared after
			// every expansion broadcast.
			activity.hideRefreshProgress();					
		} else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			
			if (statusName != null) {
				// valueOf throws for a STATUS name that is not a PlaylistStatus; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();								
						break;
					default:
						break;
				}
			}				
		}
	}		
}
