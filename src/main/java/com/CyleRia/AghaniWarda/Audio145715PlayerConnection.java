package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145715PlayerConnection
	implements ServiceConnection
{
	Audio145715PlayerConnection(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		Playlist playlist;
		PlaylistAdapter playlistadapter;
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;
		activity.onPlayerBound();
		Audio145715.access$4000();
		if(activity.audioService.getState() == PlayerState.Paused)
			Audio145715.access$6800(activity);
		if(activity.playlist != null && activity.audioService != null)
		{
			// An empty or missing player playlist is filled from this activity's playlist and then
			// prepared.
			if((playlist = activity.audioService.getPlaylist()) == null || playlist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				AudioService audioservice1 = activity.audioService;
				audioservice1.configure(Audio145715.access$4800());
			} else
			if(activity.playlist.shouldReplaceWith(playlist))
			{
				activity.playlist = playlist;
				activity.audioService.preparePlaylist();
				AudioService audioservice = activity.audioService;
				audioservice.configure(Audio145715.access$4800());
				Audio145715.access$4800();
				playlistadapter = (PlaylistAdapter)activity.getListAdapter();
				if(playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio145715.access$4800();
			// startOnConnect only takes effect when the activity has a playlist.
			if(activity.startOnConnect)
			{
				Audio145715.access$7600(activity);
				Audio145715.access$7700(activity);
			}
		}
		// Runs on every connect, whether or not a playlist was handled.
		Audio145715.access$7100(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}

	final Audio145715 activity;
}
