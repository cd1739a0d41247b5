/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded list is
 * taken from the manager's static slot and given the repeat and shuffle modes from preferences. It
 * is then installed in the activity and list view, and passed to the service when the service had
 * no list or the same one. A failed load starts an expansion, whose own broadcast comes back here.
 * Expansion, whether it succeeds or fails, ends by hiding the refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145779$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio145779 activity;
		
		public Audio145779$PlaylistManagerReceiver(Audio145779 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/* Sent when a saved playlist was loaded */
			if ("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so it compares the service's list
				// with the list shown until now.
				boolean isAudioPlaylist = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// The modes come from preferences and override whatever the stored list carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode playlistMode = activity.getPlaylistMode();
				
				Playlist loadedPlaylist = Audio145779_PlaylistManager.getPlaylist();
				
				// A null slot leaves the activity's current list untouched.
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(playlistMode);
					activity.setPlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					
					activity.updateShuffleIcon(activity.getPlaylistMode());
					activity.updateRepeatIcon(activity.getRepeatMode());
					// A loaded list is written back with the modes just applied; an expanded one
					// is saved by the manager itself, because expandPlaylist sends
					// SAVE_AFTER_EXPANDING.
					activity.savePlaylist();
					
					if (isAudioPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();	
					}
					
					activity.updateSeekBar();
					if (activity.audioService != null) {
						if (activity.isPlayingPlaylist()) {
							// A paused service needs its time blink started again, the same way
							// the Paused state broadcast does it.
							if (activity.audioService.getState() == PlayerState.Paused) {
								if (activity.progressTimer != null) {
									activity.progressTimer.start();
								}
							}
						}
					}
				}
			}
			/* Sent when no saved playlist could be loaded */
			else if ("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved list was found, so the list is rebuilt from the resource arrays.
				activity.expandPlaylist();
			}
			/* Sent when the playlist has been expanded */
			else if ("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isAudioPlaylist = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode playlistMode = activity.getPlaylistMode();
				
				Playlist loadedPlaylist = Audio145779_PlaylistManager.getPlaylist();
				
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(playlistMode);
					activity.setPlaylist(activity.playlist);					
					activity.refreshList(activity.getListView());
					
					activity.updateShuffleIcon(activity.getPlaylistMode());
					activity.updateRepeatIcon(activity.getRepeatMode());
					
					if (isAudioPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner is hidden even when the slot was empty.
				activity.hideRefreshProgress();
			}
			else if (!"com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
				if (error != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(error);
					switch (status) {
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
