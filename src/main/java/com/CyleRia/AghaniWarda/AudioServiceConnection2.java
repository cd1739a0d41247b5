package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio145633 activity;
    
    AudioServiceConnection2(Audio145633 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException here.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio145633.syncProgress();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.showPausedState();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist audioServicePlaylist = activity.audioService.getPlaylist();
			// A matching non-empty service playlist wins, and the activity adopts that same
			// instance. An empty or missing one is replaced by the activity's playlist. A
			// non-matching non-empty one is left untouched.
			if (audioServicePlaylist != null && audioServicePlaylist.getItemCount() != 0) {
				if (activity.playlist.matches(audioServicePlaylist)) {
					activity.playlist = audioServicePlaylist;
					activity.audioService.preparePlaylist();
					activity.audioService.setCacheState(Audio145633.refreshCacheState());
					Audio145633.refreshCacheState();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(audioServicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setCacheState(Audio145633.refreshCacheState());
			}
			Audio145633.refreshCacheState();
			// Track resume and notification setup run only while firstResume is set; nothing here
			// clears it.
			if (activity.firstResume) {
				activity.resumeTrackOnServiceConnection();
				activity.applyNotificationOption();
			}
		}
		// Runs even when the activity has no playlist.
		activity.updateNowPlayingInfo();
	}
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
}
