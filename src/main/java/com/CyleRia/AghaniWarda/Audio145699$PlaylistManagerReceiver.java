/*
 * Broadcast receiver that acts on the playlist manager's result broadcasts for the list activity.
 * A loaded or expanded playlist is read from Audio145699_PlaylistManager's current playlist and
 * given the stored shuffle and repeat modes. It is then synced to the audio service and shown in
 * the list. A not-loaded result triggers an expansion, and both a finished expansion and an
 * expansion error hide the refresh spinner. The activity registers it in onStart and unregisters
 * it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145699$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145699 activity;

    public Audio145699$PlaylistManagerReceiver(Audio145699 audio145699) {
        super();
        this.activity = audio145699;
    }

    /**
     * Like the player state parser: null or any name that is not a PlaylistStatus constant gives
     * null, and the error broadcast is then ignored.
     */
    private static PlaylistStatus parseStatus(String value) {
        if (value == null) {
            return null;
        }
        try {
            return PlaylistStatus.valueOf(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean sameList = true;
        String reason;
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        Playlist playlist;
        String action = intent.getAction();
        if (Audio145699.PLAYLIST_LOADED_ACTION.equals(action)) {
            // sameList is decided before the activity's playlist is replaced, so it compares the
            // service's playlist with the old one. It is false with no bound service, and true
            // when the service holds no playlist or the same one.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                sameList = false;
            }
            repeatMode = this.activity.getRepeatMode();
            shuffleMode = this.activity.getShuffleMode();
            // This receiver reads the playlist from the manager's static holder, not from the
            // intent; a null result leaves the activity unchanged.
            playlist = Audio145699_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                // Modes are read from preferences before the swap, so a stored playlist cannot
                // override the user's current shuffle and repeat choice.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Only the load path calls savePlaylist; expandPlaylist already sends
                // SAVE_AFTER_EXPANDING with its request.
                this.activity.savePlaylist();
                if (sameList) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // When this playlist turns out to be paused after a reload, the progress timer is
                // restarted, as a Paused state broadcast would have done.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused
                        && this.activity.progressTimer != null) {
                    this.activity.progressTimer.start();
                }
            }
        } else if (Audio145699.PLAYLIST_NOT_LOADED_ACTION.equals(action)) {
            // With no playlist to load, the activity builds one from its resource arrays through
            // an expansion request.
            this.activity.expandPlaylist();
        } else if (Audio145699.PLAYLIST_EXPANDED_ACTION.equals(action)) {
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                sameList = false;
            }
            repeatMode = this.activity.getRepeatMode();
            shuffleMode = this.activity.getShuffleMode();
            playlist = Audio145699_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (sameList) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.activity.hideExpandProgress();
        } else if (Audio145699.PLAYLIST_SAVED_ACTION.equals(action)) {
        } else {
            if (Audio145699.PLAYLIST_ERROR_ACTION.equals(action)) {
                reason = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
                PlaylistStatus status = parseStatus(reason);
                if (status != null) {
                    switch (status) {
                        // Of all error statuses, only an expansion error is acted on.
                        case ERROR_EXPANDING:
                            this.activity.hideExpandProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
