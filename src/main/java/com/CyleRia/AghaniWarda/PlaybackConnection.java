/*
 * Connects the owning activity to the playback service and brings the screen in line with it. On
 * connect it stores the service, refreshes the seek bar and starts the progress timer if the
 * player is paused. It then reconciles the two playlists and redraws the shuffle and repeat
 * indicators last. On disconnect it only clears serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio145777 owner;

    PlaybackConnection(Audio145777 o) {
      owner = o;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      owner.audioService = (AudioService)binder.getService();
      owner.serviceBound = true;

      owner.updateSeekBar();

      // A paused player starts blinking the current time at once.
      PlayerState state = owner.audioService.getState();
      if (state == PlayerState.Paused) {
        owner.progressTimer.start();
      }

      if (null != owner.playlist && null != owner.audioService)
      {
        Playlist playlist = owner.audioService.getPlaylist();

        // Example: a service holding zero tracks is given owner.playlist, while a service holding
        // a different non-empty playlist is left unchanged.
        if (null == playlist || playlist.size() == 0) {
          owner.audioService.setPlaylist(owner.playlist);
          owner.audioService.refresh();
        } else if (owner.playlist.isSamePlaylist(playlist)) {
          // Taking the service's instance makes the activity, its adapter and the service all
          // refer to one playlist object.
          owner.playlist = playlist;
          owner.audioService.refresh();

          PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
          if (null != adapter) {
            adapter.setPlaylist(playlist);
          }
        }

        // On a fresh start the list is bound again, which may auto-play the first track.
        if (owner.autoPlayPending) {
          owner.updateList(owner.getListView());
        }
      }

      owner.updateShuffleIndicator(owner.getShuffleMode());
      owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
      owner.serviceBound = false;
    }
  }
