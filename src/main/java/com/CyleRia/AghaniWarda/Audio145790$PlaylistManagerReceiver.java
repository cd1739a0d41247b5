/*
 * Applies the playlist manager's broadcasts to the player activity. A loaded or expanded playlist
 * becomes the activity's playlist and takes the current repeat and shuffle modes. It is then
 * handed to the service, shown in the list, and reflected in the mode icons. The service's own
 * playlist is replaced only when the service had none or held a matching one. A missing saved
 * playlist starts an expansion. An expansion, whether it succeeds or ends in an ERROR_EXPANDING
 * status, hides the refresh spinner. Only the loaded path also saves the playlist and restarts the
 * blinking time for a paused track.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for PlaylistManager broadcasts.
 */
public class Audio145790$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145790 activity;

	public Audio145790$PlaylistManagerReceiver(Audio145790 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Playlist manager has just loaded an existing or new playlist
		if ("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// whether the service plays (or can take) this activity's playlist
			boolean matchesPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// getRepeatMode and getShuffleMode read preferences first, so the new playlist takes
			// the user's saved modes and not the ones it was loaded with.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			// The manager passes the playlist through its static getCurrentPlaylist, not through
			// the intent. A null result leaves the activity's playlist as it was.
			Playlist result = Audio145790_PlaylistManager.getCurrentPlaylist();
			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				// save newly loaded playlist plus possibly new repeat and
				// shuffle mode
				activity.savePlaylist();
				// matchesPlaying was computed against the old playlist, before the playlist was
				// replaced above, so it tells whether the service was on this screen's list.
				if (matchesPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				// Redraws the bar against the new playlist; it stays disabled unless the service
				// now holds this playlist.
				activity.refreshSeekBar();
				// After the reload, a paused track of this playlist gets its blinking time back.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressTicker();
				}
			}
		// Playlist not found, trigger playlist expansion
		} else if ("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist asks the manager to rebuild the playlist from the bundled resource
			// arrays and shows the refresh spinner.
			activity.expandPlaylist();
		// Playlist expansion complete
		} else if ("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean matchesPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist result = Audio145790_PlaylistManager.getCurrentPlaylist();
			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				if (matchesPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner that expandPlaylist started
			// always stops.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorType = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (errorType != null) {
				// valueOf throws on a status name that PlaylistStatus lacks. Only ERROR_EXPANDING
				// changes the screen.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorType);
				switch (errorStatus) {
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
