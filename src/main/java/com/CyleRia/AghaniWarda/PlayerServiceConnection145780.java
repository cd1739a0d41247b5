package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

   final Audio145780 activity;

   PlayerServiceConnection (final Audio145780 iactivity)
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
      activity . audioService = (AudioService)((ServiceBinder)service) . getService ();
      activity . serviceBound = true;
      activity . updateSeekBar ();
      Audio145780 . refreshPlayback ();
      // A paused player is resumed as soon as the connection is made.
      if (activity . audioService . getState () == PlayerState . Paused)
         activity . resumePlayback ();
      if (activity . playlist != null && activity . audioService != null)  {

         final Playlist servicePlaylist;
         servicePlaylist = activity . audioService . getPlaylist ();
         if (servicePlaylist == null || servicePlaylist . size () == 0)  {

            activity . audioService . setPlaylist (activity . playlist);
            activity . audioService . reloadPlaylist ();
            activity . audioService . setListPosition (Audio145780 . getListPosition ());
         }
          else  {

            // The activity and adapter switch to the service's instance so both share one playlist
            // object. A playlist that does not match is left alone.
            if (activity . playlist . matches (servicePlaylist))  {

               activity . playlist = servicePlaylist;
               activity . audioService . reloadPlaylist ();
               activity . audioService . setListPosition (Audio145780 . getListPosition ());
               Audio145780 . getListPosition ();
               final PlaylistAdapter adapter;
               adapter = (PlaylistAdapter)(activity . getListAdapter ());
               if (adapter != null)
                  adapter . setPlaylist (servicePlaylist);
            }
         }
         Audio145780 . getListPosition ();
         // List and track info state are restored only when needsSync is set.
         if (activity . needsSync)  {

            activity . restoreListState ();
            activity . restoreTrackInfo ();
         }
      }
      activity . updateUi ();
   }
      //method onServiceConnected

   @Override
   public void onServiceDisconnected (final ComponentName name)
    {
      activity . serviceBound = false;
   }
      //method onServiceDisconnected

}
