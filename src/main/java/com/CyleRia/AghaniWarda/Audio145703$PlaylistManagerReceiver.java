/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, takes the user's saved repeat and shuffle modes, is synced into the
 * audio service and shown in the list; a failed load triggers an expansion instead; an expansion
 * error hides the refresh progress. The new playlist is not carried in the broadcast but read from
 * the manager's static getCurrentPlaylist, so a null there skips the update.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145703$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145703 activity;

	public Audio145703$PlaylistManagerReceiver(Audio145703 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        final String intentAction = intent.getAction();

        if ("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // && binds before ||, so updateService stays true only when the service exists and
            // either has no playlist or already holds this same playlist.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            // Modes come from the activity's saved preferences and are applied to the new playlist
            // so they override its own settings.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            final Playlist newPlaylist = Audio145703_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // Set the repeat and shuffle modes
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist carries the service's current track and player state into
                // the new playlist when the service holds an equivalent one.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateIndicators();
                // The loaded playlist, now with the user's modes, is written back through the
                // manager.
                activity.savePlaylistFile();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // The timer starts when the loaded playlist is the one paused in the service.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimer();
                }
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
        	// Nothing usable was loaded, so the playlist is rebuilt from the resource arrays;
        	// expandPlaylist also shows the refresh progress.
        	activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            final Playlist newPlaylist = Audio145703_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // Set the repeat and shuffle modes
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateIndicators();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when the manager has no current playlist, ending the refresh
            // started by expandPlaylist.
            activity.hideProgress();
        } else if (!"com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)
                && "com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // PLAYLIST_SAVED gets no action. PlaylistStatus.valueOf throws on an unknown status
            // name; only ERROR_EXPANDING hides the progress, and other statuses do nothing.
            String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                	case ERROR_EXPANDING: {
                		activity.hideProgress();
                		break;
                	}
                	default: {
                		break;
                	}
                }
            }
        }
	}
}
