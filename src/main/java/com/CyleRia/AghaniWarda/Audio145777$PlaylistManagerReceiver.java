/*
 * Reacts to the playlist manager's broadcasts for the Audio145777 screen. After a load or an
 * expansion, the receiver adopts the manager's current playlist, reapplies the shuffle and repeat
 * modes stored in preferences, syncs that playlist into the audio service, and redraws the list
 * and indicators. A failed load falls back to expandPlaylist, whose result later arrives here as
 * PLAYLIST_EXPANDED or as ERROR. playerShouldStart is computed before the activity's playlist
 * field is replaced, so it compares the service with the previous playlist.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio145777$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145777 activity;

	public Audio145777$PlaylistManagerReceiver(Audio145777 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// For example, with no service the result is false; if the service has no playlist it
			// is true; otherwise it is true only when the service's playlist matches the one the
			// screen showed before this broadcast.
			boolean playerShouldStart = (activity.audioService == null) ? false :
					(activity.audioService.getPlaylist() == null) ? true :
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			// The modes are read from preferences, so a loaded playlist takes the user's current
			// choices rather than whatever was stored with it.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio145777_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only a loaded playlist is written back here. The expansion path does not save,
				// because expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();

				if (playerShouldStart) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Update seek bar and related fields
				activity.updateSeekBar();

				// If this playlist is paused in the service, the progress timer is restarted just
				// as the Paused state broadcast would.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}

		} else if ("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, the playlist is rebuilt from the resource
			// arrays.
			activity.expandPlaylist();

		} else if ("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playerShouldStart = (activity.audioService == null) ? false :
					(activity.audioService.getPlaylist() == null) ? true :
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio145777_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playerShouldStart) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The refresh progress is hidden even when the manager returned no playlist, so the
			// spinner cannot stay up after an expansion finishes.
			activity.hideRefreshProgress();

		} else if ("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved

		} else if ("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must name a PlaylistStatus constant; of all statuses, only
				// ERROR_EXPANDING changes anything, by hiding the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}

}
