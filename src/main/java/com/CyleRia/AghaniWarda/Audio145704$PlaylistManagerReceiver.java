/*
 * Applies the playlist manager's broadcasts to Audio145704. A loaded or expanded playlist is
 * fetched from the manager's static getPlaylist and given the user's current shuffle and repeat
 * modes. It is then reconciled with the audio service through syncPlaylist and shown in the list,
 * and it is handed to the service when the service held this playlist or none. A not-loaded
 * broadcast triggers expansion from the resource arrays, whose completion returns here as the
 * expanded broadcast. Expanded and expanding-error broadcasts hide the refresh progress shown
 * during expansion.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145704$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service reference and views are updated; fixed at construction.
	 */
	final Audio145704 activity;

	public Audio145704$PlaylistManagerReceiver(
			Audio145704 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the activity's playlist is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist or plays the
			// same one, and false when no service is bound.
			boolean updatePlayer = (activity.audioService == null) ? false
					: (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));

			// Modes are read from preferences before the swap and reapplied so the loaded playlist
			// keeps the user's current choices.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio145704_PlaylistManager.getPlaylist();
			// When the manager holds no playlist, nothing on screen changes.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncPlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity
						.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only the loaded case saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();

				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				{
					Audio145704 audio145704 = activity;

					activity.updateSeekBar();
				}

				{
					Audio145704 audio145704 = activity;

					// Restarts the progress ticker when the service holds this playlist paused,
					// matching how the service receiver treats a Paused state.
					if (activity.audioService != null
							&& activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}

				{
					Audio145704 audio145704 = activity;
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be used, so the list is rebuilt by expanding the resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updatePlayer = (activity.audioService == null) ? false
					: (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio145704_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncPlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity
						.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				{
					Audio145704 audio145704 = activity;
				}
			}

			// Runs even when the manager returned no playlist, so the refresh progress is removed
			// after every expanded broadcast.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");

			if (statusName != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING needs handling
				// here, to clear the refresh progress.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusName);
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
