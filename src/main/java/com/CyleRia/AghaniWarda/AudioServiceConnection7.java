package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7
implements ServiceConnection
{
	AudioServiceConnection7(Audio145707 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Stored first because the steps below read audioService directly.
		audio.audioService = (AudioService)((ServiceBinder)service).getService();	
		audio.serviceConnected = true;
		
		//update seek bar
		audio.updateSeekBar();
		
		//a paused player starts the current time blinking
		if (audio.audioService.getState() == PlayerState.Paused)
			audio.startProgressTimer();
		
		//hand our playlist to the service
		if (audio.playlist != null && audio.audioService != null)
		{
			// Reached only with our own playlist; an empty service playlist counts as none, and a
			// non-matching one stays in the service while ours is not sent.
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			//if the service currently has a playlist
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				//we can only use it if it matches our current playlist
				if (audio.playlist.isSamePlaylist(servicePlaylist) == true)
				{
					//we'll use this playlist instead
					audio.playlist = servicePlaylist;

					audio.audioService.refresh();

					// Point the list at the adopted object so its rows follow the playlist the
					// service plays.
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();

					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(audio.playlist);
				}
			}
			//service is not using a playlist, set ours into it
			else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
			}

			//first connection after launch
			if (audio.initialLaunch == true)
			{
				// Runs only on a connection with a playlist: the list is bound again, which may
				// auto-play and then clears initialLaunch.
				audio.updateList(audio.getListView());
			}
		}

		//update the shuffle and repeat indicators
		audio.updateModeIndicators();
	}
	
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag drops; audioService keeps its reference, so null checks on it still pass.
		audio.serviceConnected = false;
	}
	final Audio145707 audio;
}
