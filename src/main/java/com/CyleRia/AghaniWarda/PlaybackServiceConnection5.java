/*
 * Binds the activity to the audio service. It stores the service, refreshes the playback controls,
 * restarts the progress timer for a paused player, and reconciles the activity's playlist with the
 * service's. If the service already holds a non-empty playlist matching the activity's, the
 * activity adopts the service's object; if the service holds none, it takes the activity's. A full
 * list repopulation follows only when firstLoad is set.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5 implements ServiceConnection {

    final Audio145685 owner;

    PlaybackServiceConnection5(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        owner.refreshPlaybackUi();

        // A paused player gets its current time blinking before the playlist is reconciled.
        boolean resumeProgress = owner.audioService.getState() == PlayerState.Paused;
        if (resumeProgress) {
            owner.startProgressTimer();
        }

        if (owner.playlist != null && owner.audioService != null) {
            // Example: if the service holds the same playlist with 5 items, the activity switches
            // to that instance and points the adapter at it; a different non-empty playlist is
            // left alone, and neither side changes.
            Playlist active = owner.audioService.getPlaylist();
            if (active != null && active.size() != 0) {
                if (owner.playlist.isSamePlaylist(active)) {
                    owner.playlist = active;
                    owner.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(active);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced by the activity's, then
                // refreshed.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
            }
            // The list is filled again (position, auto-start) only when firstLoad is set.
            if (owner.firstLoad) {
                owner.populateList(owner.getListView());
            }
        }
        owner.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.serviceBound = false;
    }
}
