/*
 * Handles the playlist manager's broadcasts for the activity. On LOADED or EXPANDED it takes the
 * manager's current playlist and gives it the saved repeat and shuffle modes. It then syncs the
 * playlist with the service through applyPlaylist, shows it in the list and refreshes the mode
 * icons. NOT_LOADED falls back to an expansion, and expansion replies or expansion errors hide the
 * refresh spinner. The playlist is read from the manager's static current playlist, not from the
 * intent.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive notification of events from the playlist manager.
 */
public class Audio145700$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Audio145700 activity;
   
   public Audio145700$PlaylistManagerReceiver(Audio145700 activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      
      if ("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // Evaluated before activity.playlist is replaced, so the service is compared with the old
         // playlist. It is also true when the service has no playlist yet, and false without a
         // service.
         boolean playlistIsBeingPlayed = ((activity.audioService != null) &&
            ((activity.audioService.getPlaylist() == null) ||
            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
         
         // Read before the swap, so the incoming playlist takes the user's saved settings from
         // preferences.
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();
         
         Playlist playlist = Audio145700_PlaylistManager.getCurrentPlaylist();
         
         // A null playlist leaves the activity's playlist, list and icons as they were.
         if (playlist != null)
         {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            
            Audio145700.applyPlaylist(activity, activity.playlist);
            activity.refreshListAdapter(activity.getListView());
            
            Audio145700.refreshIcons(activity);
            
            // Only the LOADED path saves here. savePlaylist republishes the playlist to the
            // manager, now carrying the applied modes.
            activity.savePlaylist();
            
            if (playlistIsBeingPlayed)
            {
               // Hand the new playlist to the service, which was playing this one.
               
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            
            activity.refreshSeekBar();
            
            // A paused service gets its progress timer started after refreshSeekBar.
            if ((activity.audioService != null) &&
                (activity.isPlayingThisPlaylist() && (activity.audioService.getState() == PlayerState.Paused)))
            {
               Audio145700.startProgressTimer(activity);
            }
         }
      }
      else if ("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // expandPlaylist starts the manager's expansion and shows the refresh spinner until an
         // expansion reply or error arrives.
         activity.expandPlaylist();
      }
      else if ("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         boolean playlistIsBeingPlayed = ((activity.audioService != null) &&
            ((activity.audioService.getPlaylist() == null) ||
            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
         
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();
         
         Playlist playlist = Audio145700_PlaylistManager.getCurrentPlaylist();
         
         if (playlist != null)
         {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            
            Audio145700.applyPlaylist(activity, activity.playlist);
            
            activity.refreshListAdapter(activity.getListView());
            
            Audio145700.refreshIcons(activity);
            
            if (playlistIsBeingPlayed)
            {
               // Hand the new playlist to the service, which was playing this one.
               
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         
         // Runs even when no playlist came back, so the spinner does not outlive an expansion
         // reply.
         activity.hideRefreshSpinner();
      }
      else if (!"com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
         && "com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.ERROR".equals(action))
      {
         // PLAYLIST_SAVED is registered for but needs no action, so only ERROR reaches here. Only
         // ERROR_EXPANDING has an effect, stopping the spinner. A missing status is ignored, and
         // an unknown name makes valueOf throw IllegalArgumentException.
         String storedStatus = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
         
         if (storedStatus != null)
         {
            PlaylistStatus status = PlaylistStatus.valueOf(storedStatus);
            
            switch (status)
            {
               case ERROR_EXPANDING:
               {
                  activity.hideRefreshSpinner();
                  break;
               }
               
               default:
               {
                  break;
               }
            }
         }
      }
   }
}
