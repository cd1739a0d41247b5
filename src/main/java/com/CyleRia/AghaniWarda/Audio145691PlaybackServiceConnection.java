/*
 * Stores the bound playback service on the owner, updates the seek bar and reconciles the two
 * playlists. If the service already holds a non-empty playlist that matches the owner's, the owner
 * and its adapter switch to the service's copy. If the service's list is null or empty, the
 * owner's playlist is given to the service. Either way the playlist is prepared and settings are
 * applied.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145691PlaybackServiceConnection implements ServiceConnection {
  final Audio145691 audio;

  Audio145691PlaybackServiceConnection(Audio145691 owner) {
    audio = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService) ((ServiceBinder) service).getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    Audio145691.access$4000();
    // A paused player gets one extra owner call before any playlist work.
    if (audio.audioService.getState() == PlayerState.Paused) {
      Audio145691.access$6800(audio);
    }
    if ((audio.playlist != null) && (audio.audioService != null)) {
      Playlist serviceList = audio.audioService.getPlaylist();
      // A non-empty service playlist that does not match the owner's is left as it is, and neither
      // side changes.
      if ((serviceList != null) && (serviceList.size() != 0)) {
        if (audio.playlist.matches(serviceList)) {
          // After adopting the service's instance, the owner, the service and the adapter all
          // share one Playlist object.
          audio.playlist = serviceList;
          audio.audioService.preparePlaylist();
          audio.audioService.applySettings(Audio145691.access$4800());
          Audio145691.access$4800();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(serviceList);
          }
        }
      } else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.preparePlaylist();
        audio.audioService.applySettings(Audio145691.access$4800());
      }
      Audio145691.access$4800();
      // The firstResume calls happen only when the owner had a playlist.
      if (audio.firstResume) {
        Audio145691.access$7600(audio);
        Audio145691.access$7700(audio);
      }
    }
    // This call runs whether or not the owner had a playlist.
    Audio145691.access$7100(audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // audioService keeps its reference after a disconnect; only serviceBound drops.
    audio.serviceBound = false;
  }
}
