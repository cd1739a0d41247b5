package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles ServiceConnection for playback service.
 *
 * <p>Sets serviceBound. Calls updateControls, updatePlaybackState.
 * Contains the ServiceConnection callbacks.</p>
 */
final class PlaybackServiceConnection3 implements ServiceConnection
{
    final Audio145628 activity;

    PlaybackServiceConnection3(Audio145628 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) service;
        activity.audioService = binder.getService();
        activity.serviceBound = true;

        // Controls and playback state are refreshed before the playlist sync below.
        activity.refreshSeekBar();

        if(activity.audioService.getState() == PlayerState.Paused)
        {
            activity.progressTimer.start();
        }

        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist emptyList = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, receives the activity's playlist
            // together with a start index.
            if(emptyList == null || emptyList.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
            else
            {
                // When the service holds this same playlist, the activity and its adapter adopt
                // the service's copy; another screen's list is left alone.
                if(activity.playlist.isSamePlaylist(emptyList))
                {
                    activity.playlist = emptyList;
                    activity.audioService.refresh();

                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(emptyList);
                }
            }

            // On the first creation the list is bound again, which may auto-play.
            if(activity.firstCreate)
            {
                activity.updateListView(activity.getListView());
            }
        }
        // Runs even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.serviceBound = false;
    }
}
