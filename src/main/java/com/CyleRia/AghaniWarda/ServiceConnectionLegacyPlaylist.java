package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionLegacyPlaylist implements ServiceConnection {
        final Audio145786 owner;

        ServiceConnectionLegacyPlaylist(final Audio145786 owner) { this.owner = owner; }

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The cast throws ClassCastException unless the binder is a ServiceBinder.
            owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
            owner.serviceBound = true;

            owner.updateSeekBar();


            // A paused player starts the current time blinking.
            if (owner.audioService.getState() == PlayerState.Paused && owner.progressTimer != null) {
                owner.progressTimer.start();
            }

            if (owner.playlist != null && owner.audioService != null) {
                final Playlist service = owner.audioService.getPlaylist();

                // A missing or empty service playlist is replaced by the activity's playlist; a
                // service playlist that is this activity's playlist is adopted.
                if (service == null || service.size() == 0) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                } else if (owner.playlist.isSamePlaylist(service)) {
                    owner.playlist = service;
                    owner.audioService.refresh();
                    final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) { adapter.setPlaylist(service); }
                }


                // After a fresh start the list is refreshed again, which restores its position, may
                // auto-play and clears autoPlayPending; only when a playlist exists.
                if (owner.autoPlayPending) {
                    owner.refreshList(owner.getListView());
                }
            }

            owner.updateShuffleIndicator(owner.getShuffleMode());
            owner.updateRepeatIndicator(owner.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            owner.serviceBound = false;
        }
    }
