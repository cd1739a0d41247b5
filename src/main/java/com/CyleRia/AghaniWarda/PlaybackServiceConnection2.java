/*
 * When the playback service binds, the connection stores it on the activity, refreshes the seek
 * bar and mode indicators, and reconciles playlists. A service with no playlist adopts the
 * activity's playlist. A service already holding the same playlist becomes the one instance shared
 * by the activity and its adapter. A disconnect only clears serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio145616 activity;

    PlaybackServiceConnection2(Audio145616 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // A paused player starts the progress timer at once, as no playback will start it.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startProgressTimer();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceplaylist = activity.audioService.getPlaylist();

            // A null or empty service playlist takes the activity's; a different non-empty
            // playlist is left in place on both sides.
            if (serviceplaylist == null || serviceplaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            } else if (activity.playlist.isSamePlaylist(serviceplaylist)) {
                // Adopting the service's instance puts the activity, its adapter and the service
                // on one object instead of two lists that isSamePlaylist matched.
                activity.playlist = serviceplaylist;
                activity.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceplaylist);
                }
            }

            // On a fresh start the list is bound again, which may auto-play and then clears
            // autoPlayPending.
            if (activity.autoPlayPending) {
                activity.refreshListAdapter(activity.getListView());
            }
        }

        activity.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
