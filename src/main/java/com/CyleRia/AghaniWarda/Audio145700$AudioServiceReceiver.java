/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons, seek
 * bar, time labels and track title, reading and writing the activity's package fields directly.
 * Every broadcast is dropped unless isPlayingThisPlaylist reports that the service holds the
 * activity's own playlist. STATE_CHANGED resets the controls for the new state and then rebinds
 * the list rows. POSITION_CHANGED moves the bar and the time, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title. The activity creates it in onStart and unregisters it in onStop, so it only
 * acts while the activity is started.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145700$AudioServiceReceiver extends BroadcastReceiver
{
   final Audio145700 activity;
   
   public Audio145700$AudioServiceReceiver(Audio145700 activity)
   {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      final String action = intent.getAction();
      
      // Read once per broadcast. It is also true for a paused or stopped service, as long as the
      // playlists match.
      final boolean playingThisPlaylist = activity.isPlayingThisPlaylist();
      
      if (playingThisPlaylist)
      {
         if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action))
         {
            String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
            intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            
            // PlayerState.valueOf throws NullPointerException when the state extra is missing and
            // IllegalArgumentException for an unknown name, so every STATE_CHANGED sender must
            // include a valid state name.
            switch (PlayerState.valueOf(state))
            {
               case Preparing:
               {
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  
                  // Preparing counts as playing for the buttons, and the bar and time restart at
                  // zero before any position arrives. showCurrentTime stops a timer left running
                  // by an earlier Paused state and makes the time visible again.
                  activity.updatePlayPauseButtons(true);
                  Audio145700.showCurrentTime(activity);
                  
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  
                  activity.setCurrentTimeText("0:00");
                  
                  break;
               }
               
               case Stopped:
               {
                  Audio145700.resetSeekBar(activity);
                  activity.updatePlayPauseButtons(false);
                  Audio145700.showCurrentTime(activity);

                  // A title that already reads the no_track text is kept, and any other title is
                  // blanked.
                  if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     activity.setTrackTitle("");
                  }
                  
                  break;
               }
               
               case Playing:
               {
                  // refreshSeekBar rereads position and duration from the service and reposts the
                  // one-second updater while the service is playing.
                  activity.refreshSeekBar();
                  activity.updatePlayPauseButtons(true);
                  Audio145700.showCurrentTime(activity);
                  break;
               }
               
               case Paused:
               {
                  // Paused keeps the bar's position and only starts the timer.
                  activity.updatePlayPauseButtons(false);
                  Audio145700.startProgressTimer(activity);
                  break;
               }
               
               default:
               {
                  break;
               }
            }
            
            // Every state change, including states the switch ignores, rebinds the list rows
            // against the new state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)
            {
               // The same extra is used as bar progress and, formatted, as the current time, so it
               // must use the units of the duration that refreshSeekBar sets as the bar's max. A
               // missing extra gives 0.
               final int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);

               activity.seekBar.setProgress(position);
               activity.setCurrentTimeText(TimeFormatter.format(position));
            }
         }
         else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
            
            // Example: empty text shows the no_track string. A real title arriving while the
            // service is stopped is replaced by an empty title, unless the title already reads
            // no_track.
            if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
            {
               nowPlayingText = activity.getString(R.string.no_track);
            }
            else if ((activity.audioService != null) &&
               (activity.audioService.getState() == PlayerState.Stopped) &&
               (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
            {
               // Blank the title while the service is stopped.

               nowPlayingText = "";
            }
            
            activity.setTrackTitle(nowPlayingText);
         }
         else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
            && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action))
         {
            // TRACK_CHANGED is registered for but reaches no branch, so only ERROR gets here. A
            // null message leaves the title unchanged.
            final String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
            
            if (errorMessage != null)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
