/*
 * Applies the playlist manager service's replies to Audio145795. A loaded or expanded playlist is
 * taken from Audio145795_PlaylistManager's static current playlist and given the shuffle and
 * repeat modes stored in preferences. It is then synced with the bound service and shown in the
 * list. A not-loaded reply starts an expansion, an expansion error hides the refresh spinner, and
 * saved replies are ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145795$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145795 activity;

	public Audio145795$PlaylistManagerReceiver(Audio145795 audio) {
		this.activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The check runs against the old activity.playlist, before the candidate replaces it.
			// updateService stays true only when a service is bound and either has no playlist or
			// has one that isSamePlaylist matches. So no service gives false, a service without a
			// playlist gives true, and a service on a foreign playlist gives false, which keeps
			// that playback from being replaced.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeat = activity.loadRepeatMode();
			ShuffleMode shuffle = activity.loadPlaylistMode();
			// A null candidate leaves everything as it was, including the old playlist.
			Playlist playlistCandidate = Audio145795_PlaylistManager.getCurrentPlaylist();
			if (playlistCandidate != null) {
				activity.playlist = playlistCandidate;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);
				Audio145795.syncServicePlaylist(activity, activity.playlist);
				Audio145795.refreshList(activity, activity.getListView());
				Audio145795.updateModeIcons(activity);
				// Only the loaded branch writes back to the JSON file; the expand request already
				// asks the manager to save after expanding.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145795.playbackFlag();
				activity.updateSeekBar();
				Audio145795.positionFlag();
				// A service paused on this playlist restarts the progress ticker, which the state
				// receiver otherwise starts only on a Paused broadcast.
				if (activity.audioService != null && activity.isPlayingFromPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio145795.startProgressTicker(activity);
				}
				Audio145795.cacheFlag();
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeat = activity.loadRepeatMode();
			ShuffleMode shuffle = activity.loadPlaylistMode();
			Playlist playlistCandidate = Audio145795_PlaylistManager.getCurrentPlaylist();
			if (playlistCandidate != null) {
				activity.playlist = playlistCandidate;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);
				Audio145795.syncServicePlaylist(activity, activity.playlist);
				Audio145795.refreshList(activity, activity.getListView());
				Audio145795.updateModeIcons(activity);
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145795.cacheFlag();
			}
			// The spinner is hidden even when no candidate playlist was available.
			activity.hideRefreshProgress();
		} else if (!"com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED needs nothing here. For ERROR, only ERROR_EXPANDING hides the
			// spinner, and valueOf throws for a STATUS that is not a PlaylistStatus name.
			String statusMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusMessage != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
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
