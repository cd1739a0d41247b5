/*
 * Reacts to the playlist manager's broadcasts. LOADED and EXPANDED both take the manager's current
 * playlist, carry the stored repeat and shuffle modes onto it, pass it to the audio service
 * through syncServicePlaylist and rebuild the list and indicators. LOADED also saves the list and
 * restarts the ticker for a paused service. EXPANDED always hides the refresh spinner. NOT_LOADED
 * falls back to expanding from resources, and an ERROR_EXPANDING status hides the spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public	class Audio145789$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145789 audio;

	public Audio145789$PlaylistManagerReceiver(Audio145789 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before audio.playlist is replaced, so it compares the service's list with
			// the old one; a service holding no list counts as the same. It is false when no
			// service is bound, which keeps audioService non-null where sameLists is later used.
			boolean sameLists = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null) || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			// Modes come from preferences, so the user's current choices override whatever was
			// stored with the loaded list.
			RepeatMode repeatMode = audio.getRepeatMode();
			ShuffleMode shuffleMode = audio.getShuffleMode();

			Playlist newPlaylist = Audio145789_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setShuffleMode(shuffleMode);

				audio.syncServicePlaylist(audio.playlist);
				
				audio.updateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getShuffleMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());

				audio.savePlaylist();
				// syncServicePlaylist has already handed the list over when the service's list
				// matched; this sets it again whenever the old lists were the same.
				if (sameLists) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}

				audio.updateSeekBar();

				boolean playing = (audio.audioService != null) && audio.isPlayingCurrentPlaylist();
				// Starts the ticker for a service already paused on this list, matching what the
				// Paused broadcast case does.
				if (playing && audio.audioService.getState() == PlayerState.Paused) {
					if (audio.progressTicker != null) {
						audio.progressTicker.start();
					}
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist asks the manager to build the list from the resource arrays and shows
			// the refresh spinner.
			audio.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameLists = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null) || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			ShuffleMode shuffleMode = audio.getShuffleMode();

			Playlist newPlaylist = Audio145789_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setShuffleMode(shuffleMode);

				audio.syncServicePlaylist(audio.playlist);
				
				audio.updateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getShuffleMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());

				if (sameLists) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}
			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// is always cleared.
			audio.hideRefreshProgress();
		} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			;
		} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a name that matches no PlaylistStatus constant; statuses
				// other than ERROR_EXPANDING are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
