package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio145777 owner;

    PlaybackConnection(Audio145777 o) {
      owner = o;
    }

    /**
     * Stores the bound service, syncs the seek bar, and reconciles the service's playlist with
     * this activity's.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      owner.audioService = (AudioService)binder.getService();
      owner.serviceBound = true;

      owner.updateSeekBar();
      Audio145777.stopProgressUpdates();

      PlayerState state = owner.audioService.getState();
      if (state == PlayerState.Paused) {
        Audio145777.handlePausedState(owner);
      }

      if (null != owner.playlist && null != owner.audioService)
      {
        Playlist playlist = owner.audioService.getPlaylist();

        // An empty service adopts this activity's playlist. A matching one replaces the local
        // reference, so the activity and adapter use the service's instance.
        if (null == playlist || playlist.size() == 0) {
          owner.audioService.setPlaylist(owner.playlist);
          owner.audioService.preparePlaylist();
          owner.audioService.setPlaybackMode(Audio145777.getPlaybackMode());
        } else if (owner.playlist.matches(playlist)) {
          owner.playlist = playlist;
          owner.audioService.preparePlaylist();
          owner.audioService.setPlaybackMode(Audio145777.getPlaybackMode());
          Audio145777.getPlaybackMode();

          PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
          if (null != adapter) {
            adapter.setPlaylist(playlist);
          }
        }

        Audio145777.getPlaybackMode();

        // The list position is restored only when flagged and a local playlist exists.
        if (owner.needsInitialSelection) {
          Audio145777.restoreListPosition(owner);
          Audio145777.scrollToCurrentTrack(owner);
        }
      }

      // Called on every connect, even when there is no local playlist.
      Audio145777.onPlaybackReady(owner);
    }

    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      owner.serviceBound = false;
    }
  }
