package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class used to handle broadcasts from the playlist manager
 */
public class Audio145793$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once at construction. The receiver is registered in onStart and unregistered in onStop.
     */
    final Audio145793 activity;

    public Audio145793$PlaylistManagerReceiver(Audio145793 activity) {
        this.activity = activity;
    }

    /**
     * Event handler to respond to messages from the playlist manager.
     *
     * @param context the context the message originated from
     * @param intent  the message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // See if we loaded the playlist currently playing
            boolean isPlaying = false;
            if (activity.audioService != null) {
                // Read before activity.playlist is replaced below, so the match is against the
                // playlist shown until now.
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    isPlaying = true;
                }
            }

            // Grab the persisted playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            // The persisted modes are read before the new playlist is assigned, and applied to it
            // so a reload does not reset the user's choices.
            ShuffleMode shuffleMode = activity.getShuffleMode();

            // Assign the playlist managers cached list
            Playlist newPlaylist = Audio145793_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {

                // Apply the persisted modes to the new playlist
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // Hand the new playlist to the service, keeping the service's current track selected
                if (activity.audioService != null && newPlaylist != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    boolean updateService = true;

                    if (servicePlaylist != null) {
                        // Must run before isIdentical.
                        if (servicePlaylist != newPlaylist) {
                            boolean serviceOnOurPlaylist = servicePlaylist.isSamePlaylist(newPlaylist);
                            if (serviceOnOurPlaylist) {
                                // Select the item the service is playing on our reloaded
                                // list if we can find it.
                                int newPosition = servicePlaylist.getCurrentIndex();
                                // The service's track is searched for in three ways: its index,
                                // then the item itself, then its URI. -1 means it was not found.
                                if (newPosition == -1 || !newPlaylist.isValidIndex(newPosition) ||
                                        !AudioItem.isSame(newPlaylist.getItem(newPosition), activity.audioService.getCurrentItem())) {
                                    AudioItem currentItem = activity.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        newPosition = newPlaylist.indexOf(currentItem);
                                        if (newPosition == -1) {
                                            newPosition = newPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        newPosition = -1;
                                    }
                                }

                                // Make sure our playlist is set to the same position as the similar one
                                // on the service.
                                if (newPlaylist.isValidIndex(newPosition)) {
                                    // The valid-index check skips -1, leaving the new playlist's
                                    // own selection.
                                    newPlaylist.setCurrentIndex(newPosition);
                                }
                            } else {
                                // The service plays another playlist - leave it alone
                                updateService = false;
                            }
                        }

                        if (updateService) {
                            // The service's player state is copied so the reloaded list shows the
                            // same play state.
                            newPlaylist.setPlayerState(activity.audioService.getState());
                        }
                    }

                    if (updateService) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.refresh();
                    }
                }

                // Update the UI
                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // Save the current playlist
                activity.savePlaylist();

                // If the service was on this playlist, give it the new one
                if (isPlaying) {
                    // isPlaying is true only when the service is connected, so audioService is
                    // non-null here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Refresh the track title and seek bar from the service
                activity.refreshPlayerControls();

                // If the audio service is paused, start blinking the current time
                if (activity.audioService != null && activity.isPlayingPlaylist())
                {
                    // Matches AudioServiceReceiver, which blinks the time while paused.
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }

                    }
                }
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist is loaded. Expand it instead.
            activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // See if we loaded the playlist currently playing
            boolean isPlaying = false;
            // Same handover as PLAYLIST_LOADED, but without a save, because expandPlaylist already
            // asked for one.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    isPlaying = true;
                }
            }

            // Grab the persisted playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            // Assign the playlist managers cached list
            Playlist newPlaylist = Audio145793_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {

                // Apply the persisted modes to the new playlist
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // Hand the new playlist to the service, keeping the service's current track selected
                if (activity.audioService != null && newPlaylist != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    boolean updateService = true;

                    if (servicePlaylist != null) {
                        if (servicePlaylist != newPlaylist) {
                            boolean serviceOnOurPlaylist = servicePlaylist.isSamePlaylist(newPlaylist);
                            if (serviceOnOurPlaylist) {
                                // Select the item the service is playing on our reloaded
                                // list if we can find it.
                                int newPosition = servicePlaylist.getCurrentIndex();
                                if (newPosition == -1 || !newPlaylist.isValidIndex(newPosition) ||
                                        !AudioItem.isSame(newPlaylist.getItem(newPosition), activity.audioService.getCurrentItem())) {
                                    AudioItem currentItem = activity.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        newPosition = newPlaylist.indexOf(currentItem);
                                        if (newPosition == -1) {
                                            newPosition = newPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        newPosition = -1;
                                    }
                                }

                                // Make sure our playlist is set to the same position as the similar one
                                // on the service.
                                if (newPlaylist.isValidIndex(newPosition)) {
                                    newPlaylist.setCurrentIndex(newPosition);
                                }
                            } else {
                                // The service plays another playlist - leave it alone
                                updateService = false;
                            }
                        }

                        if (updateService) {
                            newPlaylist.setPlayerState(activity.audioService.getState());
                        }
                    }

                    if (updateService) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.refresh();
                    }
                }

                // Update the UI
                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // If the service was on this playlist, give it the new one
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshing();
        } else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Parse the status from the intent
            String playlistStatus = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // valueOf throws for a status name that is not a PlaylistStatus.
                PlaylistStatus actionStatus = PlaylistStatus.valueOf(playlistStatus);
                switch (actionStatus) {
                    case ERROR_EXPANDING:
                        // Only an expansion error stops the spinner.
                        activity.hideRefreshing();
                        break;

                    default:
                        // nothing to do
                        break;
                }
            }
        }
    }
}
