/*
 * Reacts to playlist manager broadcasts for an Audio145635 screen. Loaded and expanded playlists
 * are taken from Audio145635_PlaylistManager's static current playlist. Each one gets the saved
 * repeat and shuffle modes, is matched to the player and is shown in the list. A failed load asks
 * for an expansion instead, and an expansion error hides the refresh progress.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145635$PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Audio145635 activity;
		
		public Audio145635$PlaylistManagerReceiver(Audio145635 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				Playlist newPlaylist;
				// Computed before activity.playlist is replaced, because it compares against the
				// old playlist. The service is handed the new playlist only if it had none or was
				// playing the old one, so playback of another playlist is left alone.
				boolean synced = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// Read from preferences first, so the new playlist takes the modes the user last
				// chose.
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				newPlaylist = 
					Audio145635_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncPlayerPlaylist(activity.playlist);
					activity.updateListView(activity.getListView());
					activity.updateModeIcons();
					// Only a loaded playlist is saved back here, because the expand request
					// already asks the manager to save after expanding.
					activity.savePlaylist();
					if (synced) {
						activity.audioService.setPlaylist(
								activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateSeekBar();
					// A paused player on this playlist gets the blinking time back, because
					// updateSeekBar does not start it.
					if (activity.audioService != null && activity.isPlayingThisPlaylist() && 
							activity.audioService.getState() == 
						PlayerState.Paused) {
						activity.startProgressBlink();
					}
				}
			}
			else if ("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved playlist, the screen rebuilds it from its resource arrays
				// through an expand request.
				activity.expandPlaylist();
			}
			else if ("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				Playlist newPlaylist;
				boolean synced = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				newPlaylist = 
					Audio145635_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncPlayerPlaylist(activity.playlist);
					activity.updateListView(activity.getListView());
					activity.updateModeIcons();
					if (synced) {
						activity.audioService.setPlaylist(
								activity.playlist);
						activity.audioService.refresh();
					}
				}
				// Hidden whether or not a playlist arrived, which ends the progress that
				// expandPlaylist showed.
				activity.hideRefreshProgress();
			}
			else if ("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = 
					intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// STATUS must name a PlaylistStatus constant or valueOf throws. Only
					// ERROR_EXPANDING changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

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
