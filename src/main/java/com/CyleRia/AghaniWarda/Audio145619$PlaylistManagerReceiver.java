/*
 * Reacts to the playlist manager's broadcasts for the playlist activity. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, given the user's stored
 * shuffle and repeat modes, installed as the activity's playlist, handed to the audio service and
 * shown in the list. A load failure triggers an expansion from the bundled track resources
 * instead. Expansion success and expansion errors both end the refresh spinner that expandPlaylist
 * started. The receiver is registered in onStart and unregistered in onStop, so broadcasts sent
 * while the activity is stopped are not seen here.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145619$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio145619 activity;

    public Audio145619$PlaylistManagerReceiver(Audio145619 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This must be computed before activity.playlist is replaced below. Traced: no service
            // gives false; a service with no playlist gives true; a service holding a playlist
            // that isSamePlaylist with the activity's old one gives true; a service holding some
            // other list gives false, so that list is left to play. A true value also implies
            // audioService is non-null.
            boolean restartPlayback = !(activity.audioService == null
                || activity.audioService.getPlaylist() != null
                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // The modes come from shared preferences, not from the loaded file, so the user's last
            // choices override whatever the saved playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // The manager passes its result through a static slot rather than the intent. A null
            // slot skips all of the installation below.
            Playlist playlist = Audio145619_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                // This assignment must come first. attachPlaylist compares the service's playlist
                // against activity.playlist, which is now the new object.
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                Audio145619.attachPlaylist(activity, activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // A loaded playlist is written back through the manager. savePlaylistToFile also
                // puts this same playlist into the manager's static slot.
                activity.savePlaylistToFile();

                if (restartPlayback)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // updateControls then enables or disables the seek bar depending on whether the
                // service now holds this playlist.
                activity.updateControls();

                // The current time blinks to match a paused service.
                if (activity.progressTimer != null && activity.audioService != null
                    && activity.isCurrentPlaylistPlaying() && activity.audioService.getState() == PlayerState.Paused)
                {
                    activity.progressTimer.start();
                }
            }
        }

        else if ("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();

        else if ("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // These are the same steps as a load except the save, because expandPlaylist already
            // asks the manager to save after expanding.
            boolean restartPlayback = !(activity.audioService == null
                || activity.audioService.getPlaylist() != null
                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio145619_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Audio145619.attachPlaylist(activity, activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (restartPlayback)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back, so the one started by
            // expandPlaylist does not outlive the expansion.
            activity.hideProgress();
        }

        else if ("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }

        else if ("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusStr = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");

            if (statusStr != null)
            {
                // The status extra must name a PlaylistStatus constant exactly. Only
                // ERROR_EXPANDING has an effect, ending the spinner; other error statuses leave
                // the screen unchanged.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
