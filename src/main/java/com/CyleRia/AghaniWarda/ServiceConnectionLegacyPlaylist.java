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

            Audio145786.refreshPlaybackState();

            if (owner.audioService.getPlayerState() == PlayerState.Paused) {
                owner.resumePlayback();
            }

            if (owner.playlist != null && owner.audioService != null) {
                final Playlist service = owner.audioService.getPlaylist();

                // A missing or empty service playlist is replaced by the activity's playlist,
                // which is then started.
                if (service == null || service.size() == 0) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.prepare();
                    owner.audioService.startPlaylist(Audio145786.getCurrentPlaylistId());
                } else if (owner.playlist.differsFrom(service)) {
                    owner.playlist = service;
                    owner.audioService.prepare();
                    owner.audioService.startPlaylist(Audio145786.getCurrentPlaylistId());
                    Audio145786.getCurrentPlaylistId();
                    final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) { adapter.setPlaylist(service); }
                }

                Audio145786.getCurrentPlaylistId();

                // Position is restored before scroll, and only when a playlist exists.
                if (owner.initialSync) {
                    owner.restoreListPosition();
                    owner.restoreListScroll();
                }
            }

            owner.updateUiState();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            owner.serviceBound = false;
        }
    }
