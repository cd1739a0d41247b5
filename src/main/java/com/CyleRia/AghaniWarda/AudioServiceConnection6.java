package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callback - called when the audio service is bound/unbound.
 */
final class AudioServiceConnection6 implements ServiceConnection {
	
	final Audio145704 activity;
	
	AudioServiceConnection6(Audio145704 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		// Only a Paused player starts blinking the current time at once.
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.progressTicker.start();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			Playlist svcPlaylist = activity.audioService.getPlaylist();
			// A service with no playlist, or an empty one, receives ours.
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				// Service has no playlist - send ours
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			} else if (activity.playlist.isSamePlaylist(svcPlaylist)) {
				activity.playlist = svcPlaylist;
				activity.audioService.refresh();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(svcPlaylist);
				}
			}
			
			// On a fresh start (autoPlayPending) the list is bound again, which may auto-play.
			if (activity.autoPlayPending) {
				activity.refreshListAdapter(activity.getListView());
			}
		}
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only serviceBound is cleared here.
		activity.serviceBound = false;
	}
}
