package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio145779 activity;

    PlaylistServiceConnection(Audio145779 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder. Any other binder throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145779.updateServiceState();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio145779.restorePausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given this activity's playlist and
            // the saved track position.
            if (service_playlist == null || service_playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.selectTrack(Audio145779.getSavedPosition());
            } else if (activity.playlist.matches(service_playlist)) {
                activity.playlist = service_playlist;
                activity.audioService.refresh();
                activity.audioService.selectTrack(Audio145779.getSavedPosition());

                Audio145779.getSavedPosition();
                PlaylistAdapter list_adapter = (PlaylistAdapter) activity.getListAdapter();
                if (list_adapter != null) {
                    list_adapter.setPlaylist(service_playlist);
                }
            }

            Audio145779.getSavedPosition();
            // The first load and track selection run only after the service playlist is settled.
            if (activity.needsSync) {
                Audio145779.loadInitialPlaylist(activity);
                Audio145779.selectInitialTrack(activity);
            }
        }

        Audio145779.updateUiAfterConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
