/*
 * Applies the playlist manager service's broadcasts to the Audio145698 activity. A loaded or
 * expanded playlist, taken from Audio145698_PlaylistManager.getCurrentPlaylist(), replaces the
 * activity's playlist and keeps the repeat and shuffle modes from preferences. It is then synced
 * to the service, and the list and mode indicators are rebuilt. PLAYLIST_NOT_LOADED starts an
 * expansion, whose PLAYLIST_EXPANDED reply comes back through this receiver and hides the progress
 * indicator.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145698$PlaylistManagerReceiver
		extends BroadcastReceiver {
	final Audio145698 activity;

	public Audio145698$PlaylistManagerReceiver(Audio145698 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true only when a service exists and holds either no playlist or one matching the
		// activity's. Otherwise the direct setPlaylist() and refresh() below are skipped.
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if ((this.activity.audioService == null)
					|| ((this.activity.audioService.getPlaylist() != null)
					&& (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
				updateService = false;
			// The modes are read before the new playlist is installed. getRepeatMode() and
			// getShuffleMode() can fall back to the current playlist's own values.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			ShuffleMode shuffleMode = this.activity.getShuffleMode();
			Playlist loadedPlaylist = Audio145698_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				// Only the loaded branch saves here. The EXPAND request from expandPlaylist()
				// already asks the manager to save, through SAVE_AFTER_EXPANDING.
				this.activity.savePlaylist();
				if (updateService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				this.activity.refreshSeekBar();
				// Restarts the blinking time label when the reloaded playlist is the one the
				// service holds in the Paused state.
				if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist())
						&& (this.activity.audioService.getState() == PlayerState.Paused))
					this.activity.startTimeBlink();
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to rebuilding the playlist from the track resources.
			// expandPlaylist() shows progress until an EXPANDED or ERROR_EXPANDING reply.
			this.activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if ((this.activity.audioService == null)
					|| ((this.activity.audioService.getPlaylist() != null)
					&& (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
				updateService = false;
			RepeatMode repeatMode = this.activity.getRepeatMode();
			ShuffleMode shuffleMode = this.activity.getShuffleMode();
			Playlist expandedPlaylist = Audio145698_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				this.activity.playlist = expandedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (updateService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}
			// Runs even when getCurrentPlaylist() returned null, so the progress started by
			// expandPlaylist() ends on every EXPANDED broadcast.
			this.activity.hideProgress();
		} else if (!"com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED fails the first test, so only ERROR gets here. A STATUS value that is
			// not a PlaylistStatus name makes valueOf() throw, and only ERROR_EXPANDING hides the
			// progress.
			String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						this.activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
