/*
 * Applies the playlist manager service's results to the player activity. LOADED and EXPANDED both
 * take the manager's static current playlist, carry the activity's repeat and shuffle choices onto
 * it, hand it to the audio service and rebuild the list. LOADED also saves it and refreshes the
 * playback controls, while EXPANDED hides the refresh spinner. NOT_LOADED starts an expansion,
 * whose result comes back as EXPANDED, and an ERROR carrying ERROR_EXPANDING only hides the
 * spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145685$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145685 activity;
    
    public Audio145685$PlaylistManagerReceiver(Audio145685 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old playlist; it is also true when the service holds no playlist yet.
            boolean isThisPlaylist = (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Modes come from the shared preferences, so the user's current choice overrides
            // whatever the loaded playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio145685_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the screen keeps its old list.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist moves the service's current track index and player state
                // onto the new object before the list is rebuilt.
                activity.syncServicePlaylist(activity.playlist);
                activity.populateList(activity.getListView());
                activity.updateModeIcons();
                // Writing the playlist back also publishes it again as the manager's current
                // playlist.
                activity.savePlaylist();
                if (isThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                if (activity.audioService != null) {
                    // When paused on this playlist, refreshPlaybackUi does not blink the time, so
                    // the timer is restarted here.
                    if (activity.isPlayingThisPlaylist()
                            && activity.audioService.getState()
                                    == PlayerState.Paused) {
                        activity.startProgressTimer();
                    }
                }
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved copy was loaded, so the list is rebuilt from the resource arrays; that
            // result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean isThisPlaylist = (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio145685_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.populateList(activity.getListView());
                activity.updateModeIcons();
                if (isThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshSpinner();
        } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must be a PlaylistStatus constant name; other names make
                // valueOf throw.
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
