/*
 * Connects an audio screen to the playback service. On connect it stores the service, refreshes
 * the seek bar and the mode indicators, and reconciles the two playlists so that activity, adapter
 * and service share one object. Disconnect only clears serviceBound and leaves audioService set.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection145780 implements ServiceConnection {

   final Audio145780 activity;

   PlayerServiceConnection145780 (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Stores the service, then syncs playlists. An empty service list gets the activity's playlist,
    * and a matching one replaces the activity's copy.
    */
   @Override
   public void onServiceConnected (final ComponentName name, final IBinder service)
    {
      // The binder is cast to ServiceBinder, so the service must be bound within this process; a
      // binder from another process would fail the cast with ClassCastException.
      activity . audioService = (AudioService)((ServiceBinder)service) . getService ();
      activity . serviceBound = true;
      activity . updateSeekBar ();
      // With a paused player the current time blinks as soon as the connection is made.
      if (activity . audioService . getState () == PlayerState . Paused)
         activity . progressController . start ();
      if (activity . playlist != null && activity . audioService != null)  {

         final Playlist servicePlaylist;
         servicePlaylist = activity . audioService . getPlaylist ();
         // An empty or missing service playlist means nothing is loaded yet, so this screen's list
         // is pushed to the service and the service refreshes.
         if (servicePlaylist == null || servicePlaylist . size () == 0)  {

            activity . audioService . setPlaylist (activity . playlist);
            activity . audioService.refresh();
         }
          else  {

            // The activity and adapter switch to the service's instance so both share one playlist
            // object. A playlist that does not match is left alone.
            if (activity . playlist . isSamePlaylist (servicePlaylist))  {

               // A matching id is enough to adopt the service's copy, whose current track and
               // order may differ from the activity's.
               activity . playlist = servicePlaylist;
               activity . audioService.refresh();
               final PlaylistAdapter adapter;
               adapter = (PlaylistAdapter)(activity . getListAdapter ());
               if (adapter != null)
                  adapter . setPlaylist (servicePlaylist);
            }
         }
         // The list is bound again (scroll restore, auto-play) only when autoPlayPending is set.
         if (activity . autoPlayPending)  {

            activity . updateList (activity . getListView ());
         }
      }
      // Runs even when the activity has no playlist, since the modes come from the activity's own
      // getters.
      activity . updateShuffleIndicator (activity . getPlaylistMode ());
      activity . updateRepeatIndicator (activity . getRepeatMode ());
   }
      //method onServiceConnected

   @Override
   public void onServiceDisconnected (final ComponentName name)
    {
      activity . serviceBound = false;
   }
      //method onServiceDisconnected

}
