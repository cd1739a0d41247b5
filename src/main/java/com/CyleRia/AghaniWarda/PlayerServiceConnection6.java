package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Manages connection to the audio playback service. */
final class PlayerServiceConnection6 implements ServiceConnection {

    final Audio145702 owner;

    PlayerServiceConnection6(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService; anything else throws
        // ClassCastException.
        AudioService svc = (AudioService) ((ServiceBinder) binder).getService();
        owner.audioService = svc;
        owner.serviceBound = true;
        owner.refreshPlaybackUi();

        // A paused player starts the time blinking as soon as the activity binds.
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio145702.startProgressTimer(owner);
        }

        if (owner.playlist != null && owner.audioService != null) {
            Playlist svcPlaylist = owner.audioService.getPlaylist();
            // A non-empty service list is adopted only when it matches ours. The activity and the
            // adapter then share the service's instance. If it does not match, nothing is pushed
            // to the service.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                if (owner.playlist.isSamePlaylist(svcPlaylist)) {
                    owner.playlist = svcPlaylist;
                    owner.audioService.refresh();
                    PlaylistAdapter pa = (PlaylistAdapter) owner.getListAdapter();
                    if (pa != null) {
                        pa.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
            }


            // On first launch, with a playlist, the list is shown again, which may auto-play and
            // clears initialLaunch.
            if (owner.initialLaunch) {
                Audio145702.showPlaylist(owner, owner.getListView());
            }
        }

        // Runs whether or not a playlist exists.
        Audio145702.updateModeIcons(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
    }
}
