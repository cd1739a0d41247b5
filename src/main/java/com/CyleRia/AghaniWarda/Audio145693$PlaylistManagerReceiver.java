/*
 * Handles broadcasts from the playlist manager service. When a playlist has been loaded or
 * expanded, it becomes the activity's playlist, the stored shuffle and repeat modes are applied to
 * it again, and it is passed to the bound audio service. When no playlist could be loaded, the
 * activity asks for an expansion. Expansion results and expansion errors hide the refresh spinner.
 * The playlist itself arrives through the static Audio145693_PlaylistManager.getCurrentPlaylist,
 * not through the intent.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145693$PlaylistManagerReceiver extends BroadcastReceiver {
   
   // Member variables.
   final Audio145693 activity;

   /**
    * Constructor for the receiver.
    * 
    * @param activity The associated activity.
    */
   public Audio145693$PlaylistManagerReceiver(Audio145693 activity) {
      super();
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent receivedIntent) {
      String action = receivedIntent.getAction();

      if ("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Evaluated before activity.playlist is replaced. The service is refreshed only if it had
         // no playlist or held the old one, so a service playing another list is left alone.
         boolean refreshAudioServicePlaylist =
            activity.audioService != null && (activity.audioService.getPlaylist() == null || 
                  activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         // The modes come from shared preferences, so the user's choice overrides whatever the
         // loaded playlist carried.
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getPlaylistMode();
         Playlist currentPlaylist = Audio145693_PlaylistManager.getCurrentPlaylist();
         if (currentPlaylist != null) {
            activity.playlist = currentPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            // Runs before setPlaylist below, so the new playlist picks up the service's current
            // track and player state.
            activity.syncServicePlaylist(activity.playlist);
            activity.restoreListState(activity.getListView());
            activity.updateModeIndicators();
            // Only the load path saves; the expansion path below saves only if the manager was
            // told to through SAVE_AFTER_EXPANDING.
            activity.savePlaylistFile();
            if (refreshAudioServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.refreshPlaybackUi();
            // Restarts the blinking time label when the reloaded playlist is the one the service
            // holds paused.
            if (activity.audioService != null && activity.isPlayingPlaylist()
                  && activity.audioService.getState() == PlayerState.Paused) {
               activity.startBlinking();
            }
         } 
      } else if ("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Queue up a playlist expansion request.
         activity.expandPlaylist();
      } else if ("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean refreshAudioServicePlaylist =
            activity.audioService != null && (activity.audioService.getPlaylist() == null || 
                  activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getPlaylistMode();
         Playlist currentPlaylist = Audio145693_PlaylistManager.getCurrentPlaylist();
         if (currentPlaylist != null) {
            activity.playlist = currentPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.restoreListState(activity.getListView());
            activity.updateModeIndicators();
            if (refreshAudioServicePlaylist) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
            }
         }
         
         // Runs even when no playlist came back, so the spinner started by expandPlaylist stops in
         // either case.
         activity.hideProgressAction();
      } else if ("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = receivedIntent.getStringExtra(
                 "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
         // A missing status is ignored, and an unknown name returns early instead of throwing from
         // valueOf.
         if (statusName != null) {
            PlaylistStatus playlistStatus;
            try {
               playlistStatus = PlaylistStatus.valueOf(statusName);
            } catch (IllegalArgumentException e) {
               return;
            }
            switch (playlistStatus) {
               case ERROR_EXPANDING:
                  activity.hideProgressAction();
                  break;
               default:
                  // do nothing
                  break;
            }
         }
      } 
   }
}
