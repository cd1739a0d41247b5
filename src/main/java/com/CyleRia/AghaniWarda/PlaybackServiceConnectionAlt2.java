/*
 * Binds the activity to the audio service. It stores the service, updates the seek bar, starts the
 * progress timer if the player is paused, and reconciles playlists. A non-empty service playlist
 * that matches the activity's becomes the activity's playlist and the adapter's data, while a
 * missing or empty one is replaced by the activity's. When autoPlayPending is set, the list is
 * bound once more and the pending state is cleared.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection {

    final Audio145686 owner;

    PlaybackServiceConnectionAlt2(Audio145686 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // These casts throw unless the binder is a ServiceBinder wrapping an AudioService.
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();

        // A paused player starts the time blinking before the playlist is reconciled.
        boolean resumedProgress = owner.audioService.getState() == PlayerState.Paused;
        if (resumedProgress) {
            Audio145686.startProgressTimer(owner);
        }

        if (owner.playlist != null && owner.audioService != null) {
            Playlist active = owner.audioService.getPlaylist();
            if (active != null && active.size() != 0) {
                // Example: if the service holds the same playlist, the activity drops its own copy
                // for the service's instance; if it holds a different non-empty playlist, nothing
                // is swapped.
                if (owner.playlist.isSamePlaylist(active)) {
                    owner.playlist = active;
                    owner.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(active);
                    }
                }
            } else {
                // The service receives the activity's playlist only when it has none or an empty
                // one.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
            }
            // On a fresh start the list is bound again (list position, possible autoplay) and the flag cleared.
            if (owner.autoPlayPending) {
                Audio145686.bindList(owner, owner.getListView());
                // Called right after bindList, so the rebinding does not repeat on later
                // connections unless autoPlayPending is set again.
                Audio145686.clearServiceSync(owner);
            }
        }
        Audio145686.updateModeIcons(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.serviceConnected = false;
    }
}
