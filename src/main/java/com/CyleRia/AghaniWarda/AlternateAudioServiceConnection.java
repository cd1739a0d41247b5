package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateAudioServiceConnection implements ServiceConnection {
    final Audio145794 audioActivity;

    AlternateAudioServiceConnection(Audio145794 activity)
    {
        audioActivity = activity;
    }

    /**
     * Android runs this on the main thread once bound. The cast holds only for a binder from the
     * same process that is a ServiceBinder.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audioActivity.audioService = (AudioService)((ServiceBinder)binder).getService();
        audioActivity.serviceBound = true;
        audioActivity.refreshPlayerControls();
        Audio145794.refreshStatus();
        // A paused player is resumed as soon as the activity reconnects.
        if(audioActivity.audioService.getPlayerState() == PlayerState.Paused)
            Audio145794.resumeFromPause(audioActivity);
        if(audioActivity.playlist != null && audioActivity.audioService != null)
        {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes the activity's and starts
            // at the saved list position. If it has a different one, the activity adopts the
            // service's, so the service's playlist wins.
            if(playlist == null || playlist.size() == 0)
            {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
                audioActivity.audioService.playItemAt(Audio145794.getListPosition());
            } else
            if(audioActivity.playlist.isDifferentFrom(playlist))
            {
                audioActivity.playlist = playlist;
                audioActivity.audioService.refresh();
                audioActivity.audioService.playItemAt(Audio145794.getListPosition());
                int position = Audio145794.getListPosition();
                PlaylistAdapter audioAdapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if(audioAdapter != null)
                    audioAdapter.setPlaylist(playlist);
            }
            Audio145794.getListPosition();
            // The list position is restored and the list scrolled only while firstLoad is set.
            if(audioActivity.firstLoad)
            {
                Audio145794.restoreListPosition(audioActivity);
                Audio145794.scrollToTrack(audioActivity);
            }
        }
        Audio145794.refreshUi(audioActivity);
    }

    /**
     * Android calls this when the connection is lost, not after unbindService.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audioActivity.serviceBound = false;
    }
}
