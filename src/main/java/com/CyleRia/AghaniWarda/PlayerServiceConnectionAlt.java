/*
 * When the player service binds, stores it in the owner, updates the seek bar, and starts the
 * timer if the player is paused. It then reconciles playlists: a matching non-empty service
 * playlist replaces the owner's, while a missing or empty one receives the owner's playlist. The
 * owner's repeat mode is pushed in both cases. The indicators are updated last, even without a
 * playlist.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio playback service connection. */
final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio145703 owner;

    PlayerServiceConnectionAlt(Audio145703 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService svc = (AudioService) ((ServiceBinder) binder).getService();
        owner.audioService = svc;
        owner.serviceBound = true;
        owner.updateSeekBar();

        // A paused player starts the current time blinking as soon as the activity binds.
        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.startTimer();
        }

        if (owner.playlist != null && owner.audioService != null) {
            Playlist svcPlaylist = owner.audioService.getPlaylist();
            // Example: a non-empty service playlist that differs from the owner's passes this test
            // but fails the match below, so neither branch changes anything.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                if (owner.playlist.isSamePlaylist(svcPlaylist)) {
                    // The owner, the player and the adapter now all hold the service's playlist
                    // instance.
                    owner.playlist = svcPlaylist;
                    owner.audioService.refresh();
                    owner.audioService.setRepeatMode(owner.getRepeatMode());
                    PlaylistAdapter pa = (PlaylistAdapter) owner.getListAdapter();
                    if (pa != null) {
                        pa.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setRepeatMode(owner.getRepeatMode());
            }

            // On first launch, and only when there is a playlist, the list is bound again, which
            // may auto-play.
            if (owner.initialLoad) {
                // Runs only when the owner has a playlist; otherwise initialLoad is left untouched
                // here.
                owner.updateListView(owner.getListView());
            }
        }

        owner.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
