/*
 * Connects the audio activity to the audio service. On connection it stores the service, marks it
 * bound, refreshes the seek bar and track state, then reconciles playlists: it adopts a non-empty
 * service playlist that differs from the activity's, or hands the activity's playlist to a service
 * whose list is null or empty.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection
{
	final Audio145781 activity;

	AudioServiceConnection9(Audio145781 activity) { this.activity = activity; }

	public void onServiceConnected(ComponentName component, IBinder iBinder)
	{
		this.activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio145781.refreshTrackState();
		// When the service reports Paused, the activity's resumePlayback runs before the playlists
		// are compared.
		if (this.activity.audioService.getState() == PlayerState.Paused) { this.activity.resumePlayback(); }
		if (this.activity.playlist != null && this.activity.audioService != null)
		{
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				// On adoption, the service is prepared again and given the activity's start index,
				// and the list adapter, if one is set, is refilled.
				if (this.activity.playlist.isDifferentFrom(servicePlaylist))
				{
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.prepare();
					this.activity.audioService.setStartIndex(Audio145781.getStartIndex());
					Audio145781.getStartIndex();
					PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
					if (adapter != null) adapter.updatePlaylist(servicePlaylist);
				}
			}
			else { this.activity.audioService.setPlaylist(this.activity.playlist); this.activity.audioService.prepare(); this.activity.audioService.setStartIndex(Audio145781.getStartIndex()); }
			Audio145781.getStartIndex();
			// The needsSync flag triggers a playlist and cache state refresh once the two lists
			// agree.
			if (this.activity.needsSync) { this.activity.refreshPlaylistState(); this.activity.refreshCacheState(); }
		}
		this.activity.updateControls();
	}

	public void onServiceDisconnected(ComponentName component)
	{
		this.activity.serviceBound = false;
	}
}
