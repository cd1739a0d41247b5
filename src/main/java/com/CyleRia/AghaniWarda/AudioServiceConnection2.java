/*
 * Hands the bound AudioService to the Audio145692 activity and reconciles their playlists. On
 * connect it stores the service, sets serviceBound and refreshes the seek bar. It starts
 * progressController when the player is paused, then redraws the shuffle and repeat indicators
 * from the activity's current modes. On disconnect it only clears serviceBound. Reconciliation is
 * skipped while the activity's playlist is null.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio145692 activity;
    
    AudioServiceConnection2(Audio145692 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		// A paused player starts the current time blinking.
		if (activity.audioService.getState() == PlayerState.Paused && activity.progressController != null) {
			activity.progressController.start();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist audioServicePlaylist = activity.audioService.getPlaylist();
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
				// A matching, non-empty service list replaces the activity's, so both point at one
				// object and the adapter shows it. A non-matching one leaves both lists as they
				// are.
				if (activity.playlist.isSamePlaylist(audioServicePlaylist)) {
					activity.playlist = audioServicePlaylist;
					activity.audioService.refresh();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(audioServicePlaylist);
					}
				}
			} else {
				// A service with no list, or an empty one, is handed the activity's list and
				// refreshed.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			}
			// On a fresh start the list is updated again, which may auto-play and clears
			// autoPlayPending.
			if (activity.autoPlayPending) {
				activity.updateList(activity.getListView());
			}
		}
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
