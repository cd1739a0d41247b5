/*
 * Connects Audio145790 to the playback service. On connect it stores the service, refreshes the
 * seek bar and starts the progress ticker if playback is paused. It then reconciles the two
 * playlists: an empty service list is filled from the activity's; when both hold the same
 * playlist, the service's instance becomes the activity's and the adapter's. On disconnect only
 * the connected flag drops.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145790PlayerConnection
	implements ServiceConnection
{
	Audio145790PlayerConnection(Audio145790 audio)
	{
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		Playlist playlist;
		PlaylistAdapter playlistadapter;
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.connected = true;
		activity.refreshSeekBar();
		if(activity.audioService.getState() == PlayerState.Paused)
			activity.progressTicker.start();
		if(activity.playlist != null && activity.audioService != null)
		{
			// An empty or missing player playlist is filled from this activity's playlist and then
			// prepared.
			if((playlist = activity.audioService.getPlaylist()) == null || playlist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			} else
			if(activity.playlist.isSamePlaylist(playlist))
			{
				// From here on, the activity, the adapter and the service hold the same Playlist
				// object.
				activity.playlist = playlist;
				activity.audioService.refresh();
				playlistadapter = (PlaylistAdapter)activity.getListAdapter();
				if(playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			// The list is bound again (scroll restore, auto-play) only when the activity has a
			// playlist.
			if(activity.autoPlayPending)
			{
				activity.refreshListAdapter(activity.getListView());
			}
		}
		// Runs on every connect, whether or not a playlist was handled.
		activity.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.connected = false;
	}

	final Audio145790 activity;
}
