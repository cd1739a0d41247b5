/*
 * Reacts to playlist-manager broadcasts by installing the manager's current playlist in the
 * activity and, when suitable, in the audio service. A failed load starts an expansion, which ends
 * in an EXPANDED broadcast or an ERROR with status ERROR_EXPANDING, and both of those hide the
 * refresh spinner. The stored shuffle and repeat preferences override whatever modes the received
 * playlist carries.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcast messages from playlist manager service
public class Audio145621$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145621 activity;

	public Audio145621$PlaylistManagerReceiver(Audio145621 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Must be computed before activity.playlist is replaced: true when the service has no
			// playlist or still holds one matching the old activity playlist, so a service holding
			// an unrelated playlist keeps it.
			boolean needUpdateService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			// Null when the manager has no playlist; then this branch changes nothing.
			Playlist loadedPlaylist = Audio145621_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Audio145621.syncServicePlaylist(activity, activity.playlist);

				// Display the track list
				Audio145621.showPlaylist(activity, activity.getListView());
				Audio145621.updateIndicators(activity);
				// Writes the loaded playlist back through the manager with the mode settings just
				// applied.
				activity.savePlaylist();
				if (needUpdateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused track of this playlist gets the position timer running again, matching
				// the state receiver's Paused handling.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					// Start the timer
					Audio145621.startPositionTimer(activity);
				}
			}

		} else if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be loaded, so it is rebuilt from the resource arrays;
			// expandPlaylist also shows the spinner.
			activity.expandPlaylist();

		} else if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean needUpdateService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio145621_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Audio145621.syncServicePlaylist(activity, activity.playlist);

				// Display the track list
				Audio145621.showPlaylist(activity, activity.getListView());
				Audio145621.updateIndicators(activity);

				// No save here, because expandPlaylist already asks for saving after expansion in
				// its own intent.
				if (needUpdateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner stops once an expansion ends.
			activity.hideRefreshProgress();

		} else if (!"com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusMessage = intent
					.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusMessage != null) {
				// valueOf throws for a STATUS that names no PlaylistStatus constant; statuses
				// other than ERROR_EXPANDING are ignored.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusMessage);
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
