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
        audioActivity.bound = true;
        audioActivity.updateControls();
        // With a paused player the current time blinks as soon as the activity reconnects.
        if(audioActivity.audioService.getState() == PlayerState.Paused)
            audioActivity.progressTicker.start();
        if(audioActivity.playlist != null && audioActivity.audioService != null)
        {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes the activity's. If it holds
            // this same playlist, the activity adopts the service's copy; another screen's list
            // is left alone.
            if(playlist == null || playlist.size() == 0)
            {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
            } else
            if(audioActivity.playlist.isSamePlaylist(playlist))
            {
                audioActivity.playlist = playlist;
                audioActivity.audioService.refresh();
                PlaylistAdapter audioAdapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if(audioAdapter != null)
                    audioAdapter.setPlaylist(playlist);
            }
            // The list is bound again (scroll restore, auto-play) only while autoPlayPending is
            // set.
            if(audioActivity.autoPlayPending)
            {
                audioActivity.bindPlaylist(audioActivity.getListView());
            }
        }
        audioActivity.refreshModeIndicators();
    }

    /**
     * Android calls this when the connection is lost, not after unbindService.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audioActivity.bound = false;
    }
}
