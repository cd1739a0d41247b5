/*
 * Applies the playlist manager's broadcasts to the activity passed to its constructor. A loaded or
 * expanded playlist is taken from the manager's static slot, given the shuffle and repeat modes
 * read from preferences, bound to the list and handed to the service. A failed load starts an
 * expansion, and a finished or failed expansion hides the refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145794$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio145794 activity;
    
    public Audio145794$PlaylistManagerReceiver(Audio145794 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before the activity's playlist is replaced, because it compares the
            // service's list with the old one: true when the service is bound and holds no list or
            // the same playlist.
            boolean syncPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Read before the swap too; re-applying them makes the loaded list follow the stored
            // modes rather than the ones it was saved with.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio145794_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // setServicePlaylist replaces the service's list only when the service holds none,
                // this object or the same playlist, and carries the current track index over.
                activity.setServicePlaylist(activity.playlist);
                activity.bindPlaylist(activity.getListView());
                activity.refreshModeIndicators();
                // Only the load path saves here; the expansion request already asks the manager to
                // save afterwards.
                activity.savePlaylist();
                if (syncPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateControls();
                // A paused player on this list gets its progress ticker back.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused)
                        activity.startTicker();
                }
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean syncPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio145794_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.setServicePlaylist(activity.playlist);
                activity.bindPlaylist(activity.getListView());
                activity.refreshModeIndicators();
                if (syncPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager's slot is empty, so the spinner never stays up after an
            // expansion broadcast.
            activity.hideRefreshProgress();
        } else if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusString = intent
                    .getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a name that is not a PlaylistStatus constant; statuses other
                // than ERROR_EXPANDING are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }

}
