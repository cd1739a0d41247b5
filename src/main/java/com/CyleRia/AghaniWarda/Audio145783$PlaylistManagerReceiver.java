/*
 * Applies results from the playlist manager service to the audio list activity. A load or expand
 * result swaps in the manager's current playlist, re-applies the shuffle and repeat modes stored
 * in preferences, hands the playlist to the audio service and redraws the list. A failed load
 * triggers an expand, and an expand error hides the refresh progress. Like the other receivers, it
 * edits the activity's fields directly and is registered only between onStart and onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145783$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145783 activity;

	public Audio145783$PlaylistManagerReceiver(Audio145783 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean playbackServiceStateUpdated = false;
		final String action = intent.getAction();
		RepeatMode repeatMode;
		ShuffleMode shuffleMode;
		Playlist newPlaylist;

		if ("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced, because isSamePlaylist must compare
			// the service's playlist with the old one. The service adopts the new playlist only
			// when it has none or is playing this screen's playlist.
			playbackServiceStateUpdated = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from preferences, so a stored playlist's own modes do not override
			// the user's current choice.
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getPlaylistMode();
			newPlaylist = Audio145783_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				// Only the load path saves here; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (playbackServiceStateUpdated) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updatePlaybackUi();

				// Paused playback of this playlist needs the progress timer, which
				// updatePlaybackUi does not start.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressTimer();
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the playlist is rebuilt from the resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			playbackServiceStateUpdated = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getPlaylistMode();
			newPlaylist = Audio145783_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();

				if (playbackServiceStateUpdated) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Progress is hidden even when the manager has no current playlist.
			activity.hideExpandProgress();
		} else if (!"com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
				"com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");

			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					activity.hideExpandProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
