package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service for Audio145797 and syncs the playlist between the activity and the
 * service.
 */
final class PlayerServiceConnection22
implements ServiceConnection
{
	final Audio145797 owner;

	PlayerServiceConnection22(Audio145797 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		owner.serviceBound = true;
		owner.refreshSeekBarState();
		Audio145797.access$4000();
		// The paused check runs before the playlist sync, so it also applies when the activity has
		// no playlist.
		if(owner.audioService.getState() == PlayerState.Paused)
			Audio145797.access$6800(owner);
		if(owner.playlist != null && owner.audioService != null)
		{
			Playlist playlist = owner.audioService.getPlaylist();
			// An absent or empty service playlist is seeded from the activity. Otherwise the
			// service's list wins and replaces the local one when the two differ.
			if(playlist == null || playlist.size() == 0)
			{
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.reloadPlaylist();
				AudioService audioservice = owner.audioService;
				audioservice.setCaller(Audio145797.access$4800());
			} else
			if(owner.playlist.differsFrom(playlist))
			{
				owner.playlist = playlist;
				owner.audioService.reloadPlaylist();
				AudioService audioservice1 = owner.audioService;
				audioservice1.setCaller(Audio145797.access$4800());
				Audio145797.access$4800();
				PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
				if(playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio145797.access$4800();
			// The initial load steps run only when a local playlist exists and the flag is set.
			if(owner.initialLoad)
			{
				Audio145797.access$7600(owner);
				Audio145797.access$7700(owner);
			}
		}
		Audio145797.access$7100(owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		owner.serviceBound = false;
	}
}
