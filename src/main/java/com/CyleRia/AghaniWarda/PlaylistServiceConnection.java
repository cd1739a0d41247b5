/*
 * Connects Audio145779 to the player service and brings the two in step. On connect it stores the
 * service and refreshes the seek bar. It starts progressTimer when playback is paused and settles
 * which playlist object both sides share. It may rebind the list, then sets the shuffle and repeat
 * icons. A disconnect only clears serviceBound.
 */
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
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // progressTimer is started only for the Paused state; other states leave it as it is.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTimer.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given this activity's playlist.
            if (service_playlist == null || service_playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            } else if (activity.playlist.isSamePlaylist(service_playlist)) {
                activity.playlist = service_playlist;
                activity.audioService.refresh();

                PlaylistAdapter list_adapter = (PlaylistAdapter) activity.getListAdapter();
                if (list_adapter != null) {
                    list_adapter.setPlaylist(service_playlist);
                }
            }

            // The list is bound again (scroll restore, auto-play) only after the service playlist
            // is settled.
            if (activity.autoPlayPending) {
                // refreshList runs only while autoPlayPending is set, so later reconnects do not
                // rebind the list.
                activity.refreshList(activity.getListView());
            }
        }

        // The icons are set last, after any playlist swap, from the modes the activity reports.
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
