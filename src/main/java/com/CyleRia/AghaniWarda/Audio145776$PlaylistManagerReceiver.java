/*
 * Applies playlist-manager results to the activity. On a load or an expansion, the playlist held
 * by the manager's static current playlist replaces the activity's. It then takes the saved repeat
 * and shuffle modes, is synced with the playback service and is redrawn. A failed load starts an
 * expansion instead, and an expand error only hides the refresh spinner. PLAYLIST_SAVED is
 * received but gets no handling.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145776$PlaylistManagerReceiver extends BroadcastReceiver {

  final Audio145776 activity;
  
  public Audio145776$PlaylistManagerReceiver(Audio145776 activity) {
    this.activity = activity;      
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    boolean autoPlay = true;
    String action = intent.getAction();
    if ("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Because && binds tighter than ||, autoPlay stays true only when the service is bound and
      // either holds no playlist or holds one that isSamePlaylist accepts. Example: service bound
      // but holding another playlist gives false.
      if (activity.audioService == null || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        autoPlay = false;
      }
      // Modes are read from the saved settings before the new playlist is installed, so the saved
      // choice overrides whatever the loaded playlist carried.
      RepeatMode repeat = activity.getRepeatMode();
      ShuffleMode shuffle = activity.getPlaylistMode();
      Playlist newPlaylist = Audio145776_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setShuffleMode(shuffle);
        // Aligns the new playlist's current index and player state with the service before the
        // list is redrawn.
        activity.restoreServicePlaylist(activity.playlist);

        // Update display
        activity.updateListAdapter(activity.getListView());
        activity.updateModeIndicators();
        // Only the load path saves here; the expand path relies on the SAVE_AFTER_EXPANDING extra
        // that expandPlaylist sends.
        activity.savePlaylist();
        
        if (autoPlay) {
          // autoPlay can be true only if audioService is non-null, so no null check is needed
          // here.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }          
        activity.updateSeekBar();
        // A paused service on this playlist restarts the progress timer, as the Paused case of the
        // playback receiver does.
        if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
            && activity.audioService.getState() == PlayerState.Paused) {
          activity.startProgressTimer();
        }
      }
    } else if ("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A failed load falls back to rebuilding the list by expansion, which also shows the refresh
      // spinner.
      activity.expandPlaylist();
    } else if ("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      if (activity.audioService == null || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        autoPlay = false;
      }
      RepeatMode repeat = activity.getRepeatMode();
      ShuffleMode shuffle = activity.getPlaylistMode();
      Playlist newPlaylist = Audio145776_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setShuffleMode(shuffle);
        activity.restoreServicePlaylist(activity.playlist);

        // Update display
        activity.updateListAdapter(activity.getListView());
        activity.updateModeIndicators();

        if (autoPlay) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // The spinner is hidden whether or not a playlist came back.
      activity.hideRefreshProgress();
    } else if (!"com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.ERROR".equals(action)) {
      // Only ERROR reaches here. valueOf throws if STATUS holds an unknown name, and
      // ERROR_EXPANDING is the only status that acts.
      String text = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
      if (text != null) {
        PlaylistStatus status = PlaylistStatus.valueOf(text);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }  
  }

}
