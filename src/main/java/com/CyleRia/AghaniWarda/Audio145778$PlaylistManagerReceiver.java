/*
 * Applies results from the Audio145778_PlaylistManager service to the activity. A loaded or
 * expanded playlist is taken from the manager's static slot, given the user's stored repeat and
 * shuffle modes, synced with the audio service and shown in the list; a failed load starts an
 * expansion instead. Expansion results and expansion errors end the progress indicator that
 * expandPlaylist started. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145778$PlaylistManagerReceiver extends BroadcastReceiver {


        /**
         * The activity whose playlist, service and views each branch updates.
         */
        final Audio145778 activity;

        public Audio145778$PlaylistManagerReceiver(Audio145778 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // PLAYLIST_LOADED: the saved playlist file was read, and the result is installed
                // in the activity, the service and the list, then saved again.
                if ("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                        // Decided against the old activity playlist, before it is replaced below.
                        // A null service playlist counts as a match, so a service with nothing
                        // queued is handed the new list too.
                        boolean servicePlayingList = false;
                        if (activity.audioService != null) {
                                Playlist servicePlaylist = activity.audioService.getPlaylist();
                                if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
                                        servicePlayingList = true;
                                }
                        }
                        // Modes come from the activity's shared preferences before the new list is
                        // installed, so the user's settings override whatever modes the loaded
                        // list carries.
                        RepeatMode repeatMode = activity.getRepeatMode();
                        ShuffleMode shuffleMode = activity.getShuffleMode();
                        // The manager leaves its result in a static slot; a null result changes
                        // nothing in the activity.
                        Playlist playlist = Audio145778_PlaylistManager.getPlaylist();
                        if (playlist != null) {
                                activity.playlist = playlist;
                                activity.playlist.setRepeatMode(repeatMode);
                                activity.playlist.setShuffleMode(shuffleMode);
                                // Keeps the service's current track selected in the new list and
                                // copies the player state over before the list is drawn.
                                activity.syncServicePlaylist(activity.playlist);
                                activity.updateList(activity.getListView());
                                activity.updateShuffleIndicator(activity.getShuffleMode());
                                activity.updateRepeatIndicator(activity.getRepeatMode());
                                // Written back through the manager so the file holds the list with
                                // the current modes.
                                activity.savePlaylist();
                                // servicePlayingList can only be true when audioService was
                                // non-null above, so the calls below have a service.
                                if (servicePlayingList) {
                                        activity.audioService.setPlaylist(activity.playlist);
                                        activity.audioService.refresh();
                                }
                                Audio145778 act = activity;
                                // Seek bar, labels and buttons are brought in line with the
                                // service after the list changed.
                                activity.refreshPlaybackUi();
                                Audio145778 act2 = activity;
                                // Matches the Paused handling of AudioServiceReceiver: when the
                                // service is paused on this list, progressHelper starts here as
                                // well.
                                boolean wasPaused = activity.audioService != null && activity.isServicePlayingPlaylist()
                            && activity.audioService.getState() == PlayerState.Paused;
                                if (wasPaused) {
                                        if (activity.progressHelper != null) {
                                                activity.progressHelper.start();
                                        }
                                }
                        Audio145778 act3 = activity;
                        }
                } else if ("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                        // PLAYLIST_NOT_LOADED: no usable saved file, so the playlist is rebuilt
                        // from the resource arrays; that expansion ends in PLAYLIST_EXPANDED or an
                        // ERROR broadcast.
                        activity.expandPlaylist();
                } else if ("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        // PLAYLIST_EXPANDED: same installation as for a load, except that nothing
                        // is saved here, because expandPlaylist already asked the manager to save
                        // after expanding.
                        boolean servicePlayingList = false;
                        if (activity.audioService != null) {
                                Playlist servicePlaylist = activity.audioService.getPlaylist();
                                if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
                                        servicePlayingList = true;
                                }
                        }
                        RepeatMode repeatMode = activity.getRepeatMode();
                        ShuffleMode shuffleMode = activity.getShuffleMode();
                        Playlist playlist = Audio145778_PlaylistManager.getPlaylist();
                        if (playlist != null) {
                                activity.playlist = playlist;
                                activity.playlist.setRepeatMode(repeatMode);
                                activity.playlist.setShuffleMode(shuffleMode);
                                activity.syncServicePlaylist(activity.playlist);
                                activity.updateList(activity.getListView());
                                activity.updateShuffleIndicator(activity.getShuffleMode());
                                activity.updateRepeatIndicator(activity.getRepeatMode());
                                // As for a load, the service gets the new list only when it had
                                // none or was on this playlist.
                                if (servicePlayingList) {
                                        activity.audioService.setPlaylist(activity.playlist);
                                        activity.audioService.refresh();
                                }
                                Audio145778 act = activity;
                        }
                        // Runs whether or not a playlist came back, ending the indicator that
                        // expandPlaylist started.
                        activity.hideProgress();
                } else if ("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                } else if ("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.ERROR".equals(action)) {
                        // ERROR carries a PlaylistStatus name; without it the broadcast is
                        // ignored.
                        String statusName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
                        if (statusName != null) {
                                // The STATUS extra must name a PlaylistStatus constant, or valueOf
                                // throws. Only ERROR_EXPANDING hides the indicator; other statuses
                                // leave it showing.
                                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                                switch (status) {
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
