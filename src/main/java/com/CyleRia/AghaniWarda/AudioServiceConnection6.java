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
		activity.audioService = (AudioService) ((ServiceBinder) service).a();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		// The ticker is cleared first. Only a Paused player gets an immediate seek refresh.
		Audio145704.clearProgressTicker();
		if (activity.audioService.u() == PlayerState.Paused) {
			activity.refreshSeekPosition();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			Playlist svcPlaylist = activity.audioService.t();
			// A service with no playlist, or an empty one, receives ours.
			if (svcPlaylist == null || svcPlaylist.c() == 0) {
				// Service has no playlist - send ours
				activity.audioService.a(activity.playlist);
				activity.audioService.b();
				activity.audioService.c(Audio145704.getLogicalPosition());
			} else if (activity.playlist.a(svcPlaylist)) {
				activity.playlist = svcPlaylist;
				activity.audioService.b();
				activity.audioService.c(Audio145704.getLogicalPosition());
				Audio145704.getLogicalPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.a(svcPlaylist);
				}
			}
			
			Audio145704.getLogicalPosition();
			// The scroll position is restored only when needsListRestore is set.
			if (activity.needsListRestore) {
				activity.restoreScrollPosition();
				activity.scrollALittleBitMaybe();
			}
		}
		activity.refreshPlayIcon();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only serviceBound is cleared here.
		activity.serviceBound = false;
	}
}
