/*
 * Handles the playlist manager's broadcasts for the audio activity. LOADED or EXPANDED replaces
 * the activity's playlist with the one the manager publishes in its static slot. The new playlist
 * keeps the modes stored in preferences, is synced to the service and is redisplayed. A load is
 * then saved back and refreshes the controls, while an expansion only hides the progress spinner.
 * NOT_LOADED starts an expansion from resources, and ERROR with an ERROR_EXPANDING status hides
 * the spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145712$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio145712 activity;

    public Audio145712$PlaylistManagerReceiver(final Audio145712 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
                || "com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The two actions share one branch, and this flag picks the steps that differ: saving,
            // refreshing the controls and starting the timer for a load, or hiding the spinner for
            // an expansion.
            final boolean loaded = "com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            // This is worked out before the playlist is replaced. It is true when the service has
            // no playlist or holds the same one, and only then is the new object handed to the
            // service below.
            final boolean wasConnectedToPlayer = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // The modes are read from preferences and put onto the incoming playlist, so the
            // user's last choice overrides whatever the stored playlist carried.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            // The manager passes the playlist through a static field, not through the intent. A
            // null result keeps the activity's current playlist and list.
            final Playlist playlist = Audio145712_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // this.playlist has just been replaced, so syncServicePlaylist compares the
                // service's playlist with the new object and carries over the current track when
                // both represent the same playlist.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only a LOAD result is saved back here; expandPlaylist's request already carries
                // SAVE_AFTER_EXPANDING.
                if (loaded) {
                    this.activity.savePlaylist();
                }

                // Hand the new playlist to the service if it was playing the old one.
                if (wasConnectedToPlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                if (loaded) {
                    this.activity.updateControls();
                    // Without a service, the player counts as stopped, so the timer is not
                    // started.
                    final PlayerState playerState = this.activity.audioService != null ? this.activity.audioService.getState() : PlayerState.Stopped;
                    // Paused playback of this playlist starts the progress timer, so the current time
                    // blinks.
                    if (this.activity.isCurrentPlaylist() && playerState == PlayerState.Paused) {
                        this.activity.startProgressTimer();
                    }
                }

            }
            // Only expandPlaylist shows the spinner, so only the expanded path hides it. This also
            // happens when the manager published no playlist.
            if (!loaded) {
                this.activity.hideProgress();
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the activity rebuilds it from its resource
            // arrays, which also shows the spinner.
            this.activity.expandPlaylist();
        } else if (!"com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.ERROR".equals(action)) {
            // This is reached only for ERROR; PLAYLIST_SAVED matches no branch and is ignored.
            String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException if the status extra is not an exact
                // PlaylistStatus name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:                         
                        this.activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }  

}
