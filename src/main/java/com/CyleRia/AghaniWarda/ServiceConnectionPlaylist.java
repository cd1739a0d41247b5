/*
 * Wires the owner to the audio service when the binding connects. It stores the service, syncs the
 * seek bar, starts progressTimer if the player is paused, then reconciles playlists and refreshes
 * the shuffle and repeat indicators. Disconnect clears only isServiceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionPlaylist implements ServiceConnection {
        final Audio145785 owner;

        ServiceConnectionPlaylist(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
            owner.isServiceBound = true;

            // This runs before any playlist swap, so the seek bar reflects the service's state at
            // connect time.
            owner.updateSeekBar();


            if (owner.audioService.getState() == PlayerState.Paused) {
                owner.progressTimer.start();
            }

            if (owner.playlist != null && owner.audioService != null) {
                final Playlist service = owner.audioService.getPlaylist();

                // Example: a service holding 0 items, or none, receives the owner's playlist and
                // is refreshed, and the owner's adapter keeps its own list.
                if (service == null || service.size() == 0) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                } else if (owner.playlist.isSamePlaylist(service)) {
                    // The service's copy of this same playlist is adopted; another screen's
                    // list is left alone.
                    owner.playlist = service;
                    owner.audioService.refresh();
                    final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) { adapter.setPlaylist(service); }
                }


                // The list is bound again (scroll restore, auto-play) only when a playlist exists.
                if (owner.autoPlayPending) {
                    // autoPlayPending is checked only inside this block, so without a playlist a
                    // pending auto-play is not handled here.
                    owner.updateListAdapter(owner.getListView());
                }
            }

            // The indicators are refreshed even when the owner has no playlist, since this follows
            // the playlist block.
            owner.updateShuffleIndicator(owner.getPlaylistMode());
            owner.updateRepeatIndicator(owner.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            owner.isServiceBound = false;
        }
    }
