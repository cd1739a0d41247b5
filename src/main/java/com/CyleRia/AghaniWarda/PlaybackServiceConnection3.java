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
        activity.updateControls();
        Audio145628.updatePlaybackState();

        if(activity.audioService.getState() == PlayerState.Paused)
        {
            Audio145628.showPausedState(activity);
        }

        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist emptyList = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, receives the activity's playlist
            // together with a start index.
            if(emptyList == null || emptyList.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setStartIndex(Audio145628.getStartIndex());
            }
            else
            {
                // When the service holds a different non-empty playlist, the activity and its
                // adapter adopt the service's copy.
                if(activity.playlist.isDifferent(emptyList))
                {
                    activity.playlist = emptyList;
                    activity.audioService.reloadPlaylist();
                    activity.audioService.setStartIndex(Audio145628.getStartIndex());
                    Audio145628.getStartIndex();

                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(emptyList);
                }
            }

            Audio145628.getStartIndex();

            // Saved playlist state and position are restored only on the first creation.
            if(activity.firstCreate)
            {
                Audio145628.restorePlaylistState(activity);
                Audio145628.restorePosition(activity);
            }
        }
        // Runs even when the activity has no playlist.
        Audio145628.finishConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.serviceBound = false;
    }
}
