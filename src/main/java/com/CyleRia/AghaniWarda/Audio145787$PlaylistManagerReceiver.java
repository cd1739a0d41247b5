/*
 * Applies results from the playlist manager service to the audio screen. A loaded or expanded
 * playlist is read from the manager's current-playlist slot and replaces the activity's playlist.
 * It is given the stored shuffle and repeat modes, synced to the service and shown in the list. A
 * loaded playlist is also saved back and may restart the progress timer. A failed load starts
 * expansion from resources, and an expansion result or an expansion error hides the refresh
 * spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145787$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145787 activity;

	public Audio145787$PlaylistManagerReceiver(Audio145787 audio145787) {
		super();
		activity = audio145787;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// && binds tighter than ||. The service is left alone when it is unbound or holds a
			// different playlist, while a bound service with no playlist still receives the new
			// one. A null service therefore always leaves updateService false, so setPlaylist is
			// never called on null.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			// The modes are read from preferences before the swap, so the new playlist is given
			// the stored modes whatever it carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loaded = Audio145787_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused player on this playlist restarts the progress timer, as the service
				// receiver does on a Paused broadcast.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no usable cache the playlist is rebuilt from resources. expandPlaylist shows
			// the refresh spinner, which this receiver later hides.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist expanded = Audio145787_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no expanded playlist is available.
			activity.hideRefreshProgress();
		} else if (!"com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// PLAYLIST_SAVED gets no handling. Only an ERROR_EXPANDING status has an effect, and
			// valueOf throws on an unknown status name.
			String statusName = intent
					.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusName != null) {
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
