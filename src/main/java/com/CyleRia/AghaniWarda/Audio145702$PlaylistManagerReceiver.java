/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is
 * taken from Audio145702_PlaylistManager's static current-playlist slot. It then gets the
 * activity's saved repeat and shuffle modes, is synced to the playback service and is shown in the
 * list. A failed load starts an expansion instead. An expansion ends, on success or on an error
 * with ERROR_EXPANDING status, by hiding the refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145702$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145702 activity;
    
    public Audio145702$PlaylistManagerReceiver(Audio145702 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Becomes false when there is no playback service, or when the service holds a playlist
        // that is not the activity's. It stays true when the service holds no playlist or the same
        // one. Only a true value makes the handler push the new playlist to the service again and
        // refresh it, so audioService is non-null inside that branch.
        boolean wasPlaying = true;
        if ("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlaying = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            
            // The manager passes the playlist through this static slot rather than through the
            // intent. A null slot leaves the activity's playlist and UI untouched.
            Playlist newPlaylist = Audio145702_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                
                Audio145702.syncServicePlaylist(activity, activity.playlist);
                Audio145702.showPlaylist(activity, activity.getListView());
                Audio145702.updateModeIcons(activity);
                // Only the load path saves here; the expand request already carries the
                // SAVE_AFTER_EXPANDING extra.
                activity.savePlaylist();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                Audio145702.isPlaybackLogEnabled();
                // Update the player controls with the new info
                activity.refreshPlaybackUi();
                Audio145702.isPositionLogEnabled();
                // refreshPlaybackUi does not start the blinking time display, so a paused service
                // on this playlist restarts it here.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio145702.startProgressTimer(activity);
                }
                Audio145702.isCacheLogEnabled();
            }
        }
        else if ("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to an EXPAND request built from the track resource arrays.
            activity.expandPlaylist();
        }
        else if ("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlaying = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio145702_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                
                Audio145702.syncServicePlaylist(activity, activity.playlist);
                Audio145702.showPlaylist(activity, activity.getListView());
                Audio145702.updateModeIcons(activity);

                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio145702.isCacheLogEnabled();
            }
            // Runs whether or not a playlist was found, so the spinner shown by expandPlaylist is
            // cleared here.
            activity.hideRefreshSpinner();
        }
        else if (!"com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR broadcast reaches here; PLAYLIST_SAVED changes nothing. An absent
            // STATUS extra is ignored, and a name that is not a PlaylistStatus makes valueOf throw
            // IllegalArgumentException.
            String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
