/*
 * Reacts to the playlist manager's broadcasts on behalf of the activity. The loaded and expanded
 * cases both take the manager's current playlist and overwrite its repeat and shuffle modes with
 * the activity's preferences. They then hand it to the service, rebind the list and refresh the
 * indicators. The loaded case also saves the playlist back and resyncs the seek bar and pause
 * ticker. A not-loaded broadcast starts an expansion whose outcome returns as an expanded or error
 * broadcast, and both of those hide the refresh progress.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145695$PlaylistManagerReceiver
extends BroadcastReceiver
{
	final Audio145695 activity;

	/**
	 * Constructor
	 */
	public Audio145695$PlaylistManagerReceiver(Audio145695 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) //$NON-NLS-1$
		{
			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist. It is true when the service holds no playlist and false when there
			// is no service, which guarantees audioService is non-null where the flag is tested
			// below.
			boolean wasPlayingSaved =
					(activity.audioService != null)
						? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
						: false;

			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist savedPlaylist = Audio145695_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null)
			{
				activity.playlist = savedPlaylist;
				
				// Ignore the repeat mode we saved in the playlist; use the current
				// user's preference from the app.
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
	            
				activity.bindListAdapter(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Writes the adopted playlist, now carrying the preference modes, back through the
				// playlist manager.
				activity.savePlaylist();
				
				if (wasPlayingSaved)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// A paused service that is playing this playlist restarts the ticker that blinks
				// the current time.
				boolean serviceIsPaused =
						(activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused);
				if (serviceIsPaused)
				{
					if (activity.progressTicker != null)
					{
						activity.progressTicker.start();
					}
				}
			}
		}
		else if ("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) //$NON-NLS-1$
		{
			// No stored playlist exists, so it is rebuilt from the resource arrays; expandPlaylist
			// also shows the refresh progress.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) //$NON-NLS-1$
		{
			boolean playingSaved = (activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false);

			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist savedPlaylist = Audio145695_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null)
			{
				activity.playlist = savedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);
	            
				activity.bindListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (playingSaved)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Runs whether or not a playlist arrived, so the progress indicator is cleared after
			// every expansion broadcast.
			activity.hideRefreshProgress();
		}
		else if ("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) //$NON-NLS-1$
		{
		}
		else if ("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.ERROR".equals(action)) //$NON-NLS-1$
		{
			String statusName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
			if (statusName != null)
			{
				// valueOf throws IllegalArgumentException for an unknown status name. Only
				// ERROR_EXPANDING changes anything, by hiding the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
