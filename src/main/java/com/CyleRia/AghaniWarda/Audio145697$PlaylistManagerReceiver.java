/*
 * Handles replies from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's list, takes the repeat and shuffle modes from preferences, is lined up with the track
 * the player is on, and is passed to the player; after that the list and the two indicators are
 * redrawn. A "not loaded" reply triggers an expansion, and both expansion success and an
 * ERROR_EXPANDING status hide the refresh progress. The new playlist is read from the manager's
 * static current playlist, not from the intent.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145697$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145697 activity;

	public Audio145697$PlaylistManagerReceiver(Audio145697 _activity) {
		super();
		this.activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
			// wasPlaying is true when the player has no playlist yet or already holds one matching
			// the activity's old list; only then is the new list pushed to the player a second
			// time after syncPlaylists.
			boolean wasPlaying = false;
			if (activity.audioService != null) {
				wasPlaying = activity.audioService
							.getPlaylist() == null
							|| activity.audioService.getPlaylist()
										.isSamePlaylist(activity.playlist);
			}
			// Modes are read from preferences before activity.playlist is replaced, so they
			// override whatever modes the loaded file carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio145697_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				syncPlaylists(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// A loaded list is saved back here; the expanded branch below does not call this,
				// since expandPlaylist already asks the manager with SAVE_AFTER_EXPANDING set.
				activity.savePlaylist();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null
							&& activity.isPlayingPlaylist()) {
					PlayerState state = activity.audioService
								.getState();
					// When the player is paused on this list, the ticker is started just as a
					// Paused state broadcast would start it.
					if (state == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
			// Nothing usable was loaded, so the playlist is rebuilt from the track resources.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			// ignore
		} else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
			boolean wasPlaying = false;
			if (activity.audioService != null) {
				wasPlaying = activity.audioService
							.getPlaylist() == null
							|| activity.audioService.getPlaylist()
										.isSamePlaylist(activity.playlist);
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio145697_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				syncPlaylists(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when the manager returned no playlist.
			activity.hideExpandingProgress();
		} else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
			String statusText = intent
						.getStringExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws if the STATUS text is not a PlaylistStatus name; only
				// ERROR_EXPANDING changes the UI.
				PlaylistStatus status = PlaylistStatus
							.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideExpandingProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	// Moves the loaded playlist onto the player's current track and hands it to the player
	private void syncPlaylists(Playlist playlist) {
		// With no service bound the sync is skipped entirely, and the player is not given the
		// list.
		if (activity.audioService != null && playlist != null) {
			Playlist playerPlaylist = activity.audioService
						.getPlaylist();
			if (playerPlaylist != null) {
				// When the player already holds this very object, only the state is copied;
				// otherwise the index is carried over only when both are the same playlist.
				if (playerPlaylist != activity.playlist) {
					// A different playlist returns before setPlaylist, so the player keeps its own
					// list.
					if (!playerPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int trackIndex = playerPlaylist
								.getCurrentIndex();
					// The player's index is kept only if it is valid here and points at the same
					// item; otherwise the player's current item is looked up by identity, then by
					// URI. Example: the player is at index 5, but the rebuilt list has one more
					// track before it, so item 5 differs and indexOf finds it at 6.
					if (trackIndex == -1 || !playlist.isValidIndex(trackIndex)
								|| !AudioItem.isSame(playlist.getItem(trackIndex),
											activity.audioService.getCurrentItem())) {
						AudioItem current = activity.audioService
									.getCurrentItem();
						if (current != null) {
							trackIndex = playlist.indexOf(current);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(current.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the playlist's own current index as it
					// was.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The player's state is copied so the list knows whether its current track is
				// playing or paused.
				playlist.setPlayerState(activity.audioService
							.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

}
