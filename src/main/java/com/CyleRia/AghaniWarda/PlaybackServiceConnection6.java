package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with whatever
 * playlist the service already holds.
 */
final class PlaybackServiceConnection6 implements
		ServiceConnection {
	final AudioActivity activity;
	PlaybackServiceConnection6(AudioActivity activity) {
		this.activity = activity;
		}

	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.refreshPlaybackUi();

		AudioActivity.access$4000();

		if (activity.audioService.getState() == PlayerState.Paused) {
			AudioActivity.access$6800(activity);
			}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist newList = activity.audioService.getPlaylist();
			// A missing or empty service playlist is seeded from the activity's list. A non-empty
			// one replaces the activity's list only when the two match.
			if (newList == null || newList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setPreferredStream(AudioActivity.access$4800());
				} else {
				// use the new list
				
				if (activity.playlist.matches(newList)) {
					// From here on, the activity and the service share the service's playlist
					// object.
					activity.playlist = newList;

					activity.audioService.syncPlaylist();
					activity.audioService.setPreferredStream(AudioActivity.access$4800());
					AudioActivity.access$4800();

					PlaylistAdapter pa = (PlaylistAdapter) activity.getListAdapter();
					if (pa != null) {
						pa.setPlaylist(newList);
						}
					}
				}

			AudioActivity.access$4800();

			// The pendingStart steps run only when both a playlist and a service exist.
			if (activity.pendingStart) {
				AudioActivity.access$7600(activity);
				AudioActivity.access$7700(activity);
				}
			}

		AudioActivity.access$7100(activity);
		}

	public final void onServiceDisconnected(ComponentName arg0) {
		activity.serviceBound = false;
		}
	}
