package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio145616 activity;

    PlaybackServiceConnection2(Audio145616 activity) {
        this.activity = activity;
    }

    /**
     * audioService is assigned first because every step below dereferences it.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        Audio145616.updateProgressBar();
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.resumePlayback();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceplaylist = activity.audioService.getPlaylist();

            // An absent or empty service playlist is replaced by the activity's own list.
            if (serviceplaylist == null || serviceplaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setPlaybackMode(Audio145616.getPlaybackMode());
            } else if (activity.playlist.matches(serviceplaylist)) {
                // On a match, the activity and adapter take the service's instance; a differing
                // non-empty service list is left as is.
                activity.playlist = serviceplaylist;
                activity.audioService.prepare();
                activity.audioService.setPlaybackMode(Audio145616.getPlaybackMode());
                Audio145616.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceplaylist);
                }
            }

            Audio145616.getPlaybackMode();

            // The pending seek is applied once and then cleared, so a later reconnect does not
            // seek again.
            if (activity.pendingAutoSeek) {
                activity.applyPendingSeek();
                activity.clearPendingSeek();
            }
        }

        activity.restoreState();
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
