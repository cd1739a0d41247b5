/*
 * Applies playlist results from Audio145628_PlaylistManager to the activity. After a load or an
 * expand it takes the list from the manager's static getCurrentPlaylist(), reapplies the stored
 * shuffle and repeat modes, hands it to the service and redraws the list and indicators. A failed
 * load starts expandPlaylist, and both PLAYLIST_EXPANDED and an ERROR_EXPANDING status end the
 * refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @class PlaylistManagerReceiver
 * @purpose Receives broadcast state messages from the Audio145628_PlaylistManager
 */
public class Audio145628$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145628 activity;

	public Audio145628$PlaylistManagerReceiver(Audio145628 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Playlist newPlaylist;
		boolean samePlaylist;
		ShuffleMode shuffleMode;
		RepeatMode repeatMode;
		PlaylistStatus playlistStatus;
		String action;
		String status;

		action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// samePlaylist is taken before activity.playlist is replaced, so it compares the
			// service's list with the old one, and a service with no list also counts as same. For
			// example, a service on another list gives false and skips the setPlaylist call below.
			samePlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.isSamePlaylist(activity.playlist) == true) ? true : false);
			// The modes come from preferences, so the new list keeps the user's settings rather
			// than the ones it arrived with.
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			newPlaylist = Audio145628_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded path saves the list again, because the expand request already
				// sent SAVE_AFTER_EXPANDING as true.
				activity.savePlaylist();
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// A paused service on this list restarts progressTimer, the same as the state
				// receiver does for Paused.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			samePlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.isSamePlaylist(activity.playlist) == true) ? true : false);
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			newPlaylist = Audio145628_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager has no current playlist.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.ERROR".equals(action)) {
			status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING acts. A status name matching no PlaylistStatus constant
				// makes valueOf throw.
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
