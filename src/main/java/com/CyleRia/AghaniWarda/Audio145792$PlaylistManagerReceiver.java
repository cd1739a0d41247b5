/*
 * Handles the playlist manager's broadcasts for the Audio145792 activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the stored shuffle and repeat modes, is pushed
 * to the playback service and redrawn. A failed load starts an expansion, and an expansion error
 * hides the spinner and keeps the static list. The service check runs before activity.playlist is
 * replaced, so it compares the service's playlist with the old one.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio145792$PlaylistManagerReceiver
extends BroadcastReceiver
{
    final Audio145792 activity;

    public Audio145792$PlaylistManagerReceiver(Audio145792 newActivity)
    {
        super();
        activity = newActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent){
    	String action = intent.getAction();
        
        if ("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
        	// True when the service is bound and either has no playlist or plays the same one as
        	// the activity; false when unbound or playing another playlist, so that playback is
        	// left alone.
        	boolean serviceNeedsPlaylistRefresh = (activity.audioService == null 
											|| activity.audioService.getPlaylist() != null && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) == false) ? false : true;

			// Save the session's shuffle and repeat modes
        	RepeatMode sessionRepeatMode = activity.getRepeatMode();
			ShuffleMode sessionShuffleMode = activity.getShuffleMode();

			// A null current playlist leaves the activity as it was.
			Playlist newPlaylist = Audio145792_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null){
				activity.playlist = newPlaylist;

				// restore the session's shuffle and repeat modes
				activity.playlist.setRepeatMode(sessionRepeatMode);
				activity.playlist.setShuffleMode(sessionShuffleMode);

				// synchronize the service's playlist
				activity.synchronizeServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded case writes the playlist back; expandPlaylist already asks the
				// manager to save after expanding.
				activity.savePlaylistFile();
				if (serviceNeedsPlaylistRefresh != false){
					// ensure that the audio component has a copy of the playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}	

				activity.updatePlaybackUi();

				// A paused service on this playlist resumes the blinking time.
				if (activity.audioService != null 
						&& activity.isPlayingPlaylist() != false 
						&& activity.audioService.getState() == PlayerState.Paused)
				{
					activity.startProgressTimer();
				}
			}
		} else 
		if ("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
			// No usable saved playlist, so expand one.
			activity.expandPlaylist();
		} else
		if ("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
        	boolean serviceNeedsPlaylistRefresh = (activity.audioService == null 
											|| activity.audioService.getPlaylist() != null && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) == false) ? false : true;

			// Save the session's shuffle and repeat modes
        	RepeatMode sessionRepeatMode = activity.getRepeatMode();
			ShuffleMode sessionShuffleMode = activity.getShuffleMode();

			Playlist newPlaylist = Audio145792_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null){
				activity.playlist = newPlaylist;

				// restore the session's shuffle and repeat modes
				activity.playlist.setRepeatMode(sessionRepeatMode);
				activity.playlist.setShuffleMode(sessionShuffleMode);

				// synchronize the service's playlist
				activity.synchronizeServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (serviceNeedsPlaylistRefresh != false){
					// ensure that the audio component has a copy of the playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}	
			}

			// Runs even when no playlist came back, so the spinner does not stay up.
			activity.hideRefreshProgress();
		} else
		if ("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.ERROR".equals(action)){
			String typeName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (typeName != null){
				// valueOf throws on an unknown status name; statuses other than ERROR_EXPANDING
				// are ignored.
				PlaylistStatus type = PlaylistStatus.valueOf(typeName);
				switch (type){
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
					activity.refreshListAdapter(activity.getListView()); // the static list stays
					break;
				default:
					break;
				}
			}
		}
    }
}
