/*
 * Turns playback broadcasts from the audio service into updates of the Audio145693 screen. State
 * changes drive the seek bar, the play and pause buttons, the blinking time label and the track
 * title. Position broadcasts move the seek bar, and now-playing text or error broadcasts replace
 * the title. Each broadcast is dropped unless the activity's playlist is the one the service is
 * playing. The receiver keeps no state of its own and works directly on the activity's
 * package-visible fields such as statusText, seekBar and audioService.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145693$AudioServiceReceiver extends BroadcastReceiver {   
   // Member variables
   final Audio145693 activity;

   /**
    * Constructor for the receiver.
    * 
    * @param activity The associated activity.
    */
   public Audio145693$AudioServiceReceiver(Audio145693 activity) {
      super();
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent receivedIntent) {
      String action = receivedIntent.getAction();
      // isPlayingPlaylist is false when the service is unbound, when the activity has no playlist,
      // or when the two playlists differ, so a service busy with another list never changes this
      // screen.
      if (activity.isPlayingPlaylist()) {
         if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = receivedIntent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
            receivedIntent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            // A missing or unknown state name gives null, and the broadcast is ignored before any
            // view changes.
            PlayerState playerState = parsePlayerState(stateName);
            if (playerState == null) {
               return;
            }
            switch (playerState) {
            case Stopped:
               activity.resetSeekBar();

               activity.updatePlayPauseButtons(false);
               
               activity.stopBlinking();

               // After a stop the title is cleared only when it holds some text other than the
               // no-track message, so that message survives the stop.
               if (activity.statusText != null  &&
                     !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               } 
               break;
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }

               activity.updatePlayPauseButtons(true);

               activity.stopBlinking();
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0); 
               }
               activity.setTimeCurrent("0:00");
               break;
            case Playing:
               // refreshPlaybackUi re-reads duration and position from the service and schedules
               // the position updater while playing.
               activity.refreshPlaybackUi();
               activity.updatePlayPauseButtons(true);
               
               activity.stopBlinking();
               break;
            case Paused:
               activity.updatePlayPauseButtons(false);
               activity.startBlinking();
               break;
            default:
               break;
            }
            // Redraws the rows so they reflect the new player state; this assumes the list adapter
            // is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {   
               // The raw position goes straight into the seek bar, whose maximum refreshPlaybackUi
               // sets from the service duration, so the two values must share one unit.
               int seekPosition = receivedIntent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);  
               activity.seekBar.setProgress(seekPosition); 
               activity.setTimeCurrent(TimeFormatter.format(seekPosition));
            }
         } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = 
               receivedIntent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
            // Empty or missing text shows the no-track message. Otherwise the text is blanked
            // while the service is stopped and the title is not already the no-track message,
            // which matches the Stopped case.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
               nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null) {
               if (activity.audioService.getState() == PlayerState.Stopped &&  
                     activity.statusText != null &&
                     !activity.statusText.equals(activity.getString(R.string.no_track))) {   
                  nowPlayingText = "";
               } 
            }
            activity.setTrackTitle(nowPlayingText);
         } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
         } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
            String errorMessage = 
               receivedIntent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }

   /**
    * Converts a broadcast state name into a PlayerState, returning null for null or an unmatched
    * name instead of letting valueOf throw. valueOf is case-sensitive, so "Paused" maps to Paused
    * and "paused" maps to null.
    */
   private static PlayerState parsePlayerState(String stateName) {
      if (stateName == null) {
         return null;
      }
      try {
         return PlayerState.valueOf(stateName);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }
}
