/*
 * Reacts to replies from Audio145786_PlaylistManager, which the activity asks to load, expand or
 * save its playlist. A loaded or expanded playlist is read from the manager's static current
 * playlist. It is given the repeat and shuffle modes stored in preferences, handed to the audio
 * service through syncServicePlaylist, and shown in the list. A failed load falls back to
 * expansion, and an expansion reply or expansion error hides the refresh progress indicator.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145786$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145786 activity;

    public Audio145786$PlaylistManagerReceiver(Audio145786 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean playingCurrent;
            // Decided before activity.playlist is replaced: the service counts as playing the
            // current playlist when it has none or when its playlist matches the old one. With no
            // service the flag is false, so audioService is non-null wherever playingCurrent is
            // true below.
            if (this.activity.audioService != null) {
                Playlist thePlaylist = this.activity.audioService.getPlaylist();
                playingCurrent = thePlaylist == null || thePlaylist.isSamePlaylist(this.activity.playlist);
            } else {
                playingCurrent = false;
            }
            // Modes come from SharedPreferences and override whatever the manager's playlist
            // carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist playlistManagerPlaylist = Audio145786_PlaylistManager.getCurrentPlaylist();
            if (playlistManagerPlaylist != null) {
                this.activity.playlist = playlistManagerPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // The loaded path writes the playlist back through the manager; the expanded path
                // below does not.
                this.activity.savePlaylist();
                if (playingCurrent) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // The progress timer restarts when the service holds this playlist in the Paused
                // state, matching what a Paused broadcast does.
                if (!(this.activity.audioService == null || !this.activity.isPlayingThisPlaylist() || this.activity.audioService.getState() != PlayerState.Paused)) {
                    if (this.activity.progressTimer != null) {
                        this.activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist shows the progress indicator; a later PLAYLIST_EXPANDED or ERROR
            // broadcast hides it.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingCurrent;
            if (this.activity.audioService != null) {
                Playlist thePlaylist = this.activity.audioService.getPlaylist();
                if (thePlaylist != null) {
                    playingCurrent = thePlaylist.isSamePlaylist(this.activity.playlist);
                } else {
                    playingCurrent = true;
                }
            } else {
                playingCurrent = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist playlistManagerPlaylist = Audio145786_PlaylistManager.getCurrentPlaylist();
            if (playlistManagerPlaylist != null) {
                this.activity.playlist = playlistManagerPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (playingCurrent) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // Hidden even when the manager has no current playlist, so the spinner is cleared on
            // every expansion reply.
            this.activity.hideProgressIndicator();
        } else if ("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws if the STATUS extra names no PlaylistStatus; only ERROR_EXPANDING
                // is acted on, ending the spinner started by expandPlaylist.
                switch (PlaylistStatus.valueOf(statusText)) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
