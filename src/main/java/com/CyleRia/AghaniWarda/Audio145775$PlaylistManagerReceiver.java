package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for playlist manager broadcasts. Loaded and expanded lists replace the owner's
 * playlist, keep its repeat and shuffle modes, and are handed to the service.
 */
public class Audio145775$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145775 owner;
	
	public Audio145775$PlaylistManagerReceiver (Audio145775 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145775 activity;
		String action = intent.getAction();
		
		activity = owner;
		
		if ("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean pausedBeforePlaylistLoaded;
			RepeatMode repeatModeBeforePlaylistLoaded;
			ShuffleMode shuffleModeBeforePlaylistLoaded;
			Playlist loadedPlaylist;

			// Worked out before activity.playlist is replaced, because it compares the service's
			// list with the old one.
			pausedBeforePlaylistLoaded = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Read before the new list replaces the old one, and then applied to the new list.
			repeatModeBeforePlaylistLoaded = activity.getRepeatMode();
			shuffleModeBeforePlaylistLoaded = activity.getShuffleMode();
			
			loadedPlaylist = Audio145775_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				/* preserve repeat/shuffle settings */
				activity.playlist.setRepeatMode(repeatModeBeforePlaylistLoaded);
				activity.playlist.setShuffleMode(shuffleModeBeforePlaylistLoaded);
	        	
				/* pass the new list to the service, carrying over the
				 * current track.
				 */
				Audio145775.passPlaylistToService(activity, activity.playlist);

				Audio145775.rebindList(activity, activity.getListView());

				Audio145775.updateModeIcons(activity);

				/* if the playlist hasn't already been saved, this will
				 * ensure that it is saved.
				 */
				activity.savePlaylist();

				/* hand the list to the service if it was playing this
				 * playlist or had none.
				 */
				if (pausedBeforePlaylistLoaded) {
					// When the service had no list or was playing this one, it gets the new list
					// even if passPlaylistToService returned early.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
	        	activity.refreshSeekBar();
	        	
	        	/* stop the loading overlay if playback is paused. */
	        	if ((activity.audioService != null) && activity.isPlayingCurrentPlaylist()) {
	        		if (activity.audioService.getState() == PlayerState.Paused) {
	    				if (activity.progressTimer != null) {
	    					activity.progressTimer.start();
	    				}
	        		}
	        	}

			}
			
		} else if ("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			/* saved copy not found? */
			activity.expandPlaylist();
			
		} else if ("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean pausedBeforePlaylistLoaded;
			RepeatMode repeatModeBeforePlaylistLoaded;
			ShuffleMode shuffleModeBeforePlaylistLoaded;
			Playlist loadedPlaylist;

			pausedBeforePlaylistLoaded = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			repeatModeBeforePlaylistLoaded = activity.getRepeatMode();
			shuffleModeBeforePlaylistLoaded = activity.getShuffleMode();

			loadedPlaylist = Audio145775_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				/* preserve repeat/shuffle settings */
				activity.playlist.setRepeatMode(repeatModeBeforePlaylistLoaded);
				activity.playlist.setShuffleMode(shuffleModeBeforePlaylistLoaded);
	        	
				/* pass the new list to the service, carrying over the
				 * current track.
				 */
				Audio145775.passPlaylistToService(activity, activity.playlist);

				Audio145775.rebindList(activity, activity.getListView());

				Audio145775.updateModeIcons(activity);

				/* hand the list to the service if it was playing this
				 * playlist or had none.
				 */
				if (pausedBeforePlaylistLoaded) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no list came back.
			activity.hideRefreshProgress();

		} else if ("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status;
			
			status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus;
				
				// valueOf throws if the status is not a PlaylistStatus name.
				playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
