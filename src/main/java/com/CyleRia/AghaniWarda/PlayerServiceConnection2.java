package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service for Audio145796 and syncs the playlist between the activity and the
 * service.
 */
final class PlayerServiceConnection2
implements ServiceConnection
{
	final Audio145796 owner;

	PlayerServiceConnection2(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		// The paused check runs before the playlist sync, so it also applies when the activity has
		// no playlist.
		if(owner.audioService.getState() == PlayerState.Paused)
			owner.startTicker();
		if(owner.playlist != null && owner.audioService != null)
		{
			Playlist playlist = owner.audioService.getPlaylist();
			// An absent or empty service playlist is seeded from the activity. A service holding
			// this same playlist hands its copy over; another screen's list is left alone.
			if(playlist == null || playlist.size() == 0)
			{
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
			} else
			if(owner.playlist.isSamePlaylist(playlist))
			{
				owner.playlist = playlist;
				owner.audioService.refresh();
				PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
				if(playlistadapter != null)
				{
					playlistadapter.setPlaylist(playlist);
				}
			}
			// The list is bound again (scroll restore, auto-play) only when a local playlist exists
			// and the flag is set.
			if(owner.autoPlayPending)
			{
				owner.refreshListAdapter(owner.getListView());
			}
		}
		owner.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		owner.serviceBound = false;
	}
}
