/*
 * Connects the bound playback service to the activity. It stores the service, redraws the playback
 * controls and starts progressTicker if the player is paused. It then matches the playlists and
 * refreshes the shuffle and repeat indicators.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements
		ServiceConnection {
	final Audio145622 activity;
	PlaybackServiceConnectionB(Audio145622 activity) {
		this.activity = activity;
		}

	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.updatePlaybackUi();


		if (activity.audioService.getState() == PlayerState.Paused) {
			// Only the Paused state starts the ticker here.
			activity.progressTicker.start();
			}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist newList = activity.audioService.getPlaylist();
			// An empty service is given the activity's list. If the service holds the same list,
			// the activity and the adapter adopt the service's copy. A different non-empty list is
			// left unchanged on both sides.
			if (newList == null || newList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				} else {
				// use the new list
				
				if (activity.playlist.isSamePlaylist(newList)) {
					activity.playlist = newList;

					activity.audioService.refresh();

					PlaylistAdapter pa = (PlaylistAdapter) activity.getListAdapter();
					if (pa != null) {
						pa.setPlaylist(newList);
						}
					}
				}


			// The list is bound again (scroll restore, auto-play) only when both a playlist and a
			// service exist.
			if (activity.shouldAutoPlay) {
				activity.restoreListPosition(activity.getListView());
				}
			}

		// The indicators are read from the activity's mode getters after every connect, whether or
		// not a playlist exists.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
		}

	public final void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared, and audioService keeps its last reference.
		activity.serviceBound = false;
		}
	}
