/*
 * Applies the playlist manager's broadcasts to Audio145791. After a load or an expansion, the
 * manager's current playlist becomes the activity's playlist and takes the repeat and shuffle
 * modes from preferences. It is then synced with the audio service and bound to the list, and it
 * is handed to the service only if the service had no playlist or the same one. A failed load
 * falls back to expansion. The end of an expansion, or an ERROR_EXPANDING status, hides the
 * refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145791$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145791 activity;
    public Audio145791$PlaylistManagerReceiver(Audio145791 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Evaluated before activity.playlist is replaced, so the service's list is compared with
        // the one shown until now rather than with the new one.
        boolean setPlaylist =
            activity.audioService != null &&
            (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        // The preference modes override whatever the loaded playlist carried.
        RepeatMode repeatMode = activity.getRepeatMode();
        ShuffleMode shuffleMode = activity.getShuffleMode();
        Playlist playlist = Audio145791_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setShuffleMode(shuffleMode);
          activity.syncServicePlaylist(activity.playlist);
          activity.bindList(activity.getListView());
          activity.updateModeIndicators();
          // Only this path saves here; expandPlaylist already asks the manager to save after
          // expanding.
          activity.savePlaylist();
          if (setPlaylist) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
          activity.refreshPlayback();
          // Starts the paused blink for a service that is already paused, as a Paused state
          // broadcast would.
          if (activity.audioService != null && activity.isPlayingPlaylist() &&
              activity.audioService.getState() == PlayerState.Paused) {
            activity.startProgressTimer();
          }
        }
      }
      else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        activity.expandPlaylist();
      }
      else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean setPlaylist =
            activity.audioService != null &&
            (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

        RepeatMode repeatMode = activity.getRepeatMode();
        ShuffleMode shuffleMode = activity.getShuffleMode();
        Playlist playlist = Audio145791_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setShuffleMode(shuffleMode);
          activity.syncServicePlaylist(activity.playlist);
          activity.bindList(activity.getListView());
          activity.updateModeIndicators();
          if (setPlaylist) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
        // Hidden whether or not a playlist arrived, so the spinner ends with the expansion.
        activity.hideProgress();
      }
      else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        // Nothing to do once the playlist is saved.
      }
      else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
        if (statusName != null) {
          // valueOf throws for a name that is no PlaylistStatus constant; only ERROR_EXPANDING
          // gets a reaction.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
            case ERROR_EXPANDING:
              activity.hideProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }
