/*
 * Mirrors playback broadcasts from the audio service into the owning Audio145792 activity. State
 * changes toggle the play/pause buttons, the seek bar and the timer that blinks the time while
 * paused. Position updates move the seek bar and time text, and text or error broadcasts replace
 * the track title. Every broadcast is ignored unless the service plays the activity's own
 * playlist.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145792$AudioServiceReceiver
extends BroadcastReceiver
{
    /**
     * The activity whose package-private fields and methods are updated; it registers this
     * receiver in onStart and unregisters it in onStop.
     */
    final Audio145792 activity;

    public Audio145792$AudioServiceReceiver(Audio145792 newActivity){
        super();
        activity = newActivity;
    }

    /*
     * Process intents to change elements of the GUI, based on changes in the player state.
     * Intents are only handled while the service plays the activity's playlist.
     */
    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        Audio145792 audioActivity = activity;
        
        if (audioActivity.isPlayingPlaylist()){
        	if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)){
        		String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
        		intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
        		// valueOf throws IllegalArgumentException for a state name it does not know, and
        		// NullPointerException when the state extra is absent.
        		final PlayerState state = PlayerState.valueOf(stateName);
        		switch (state){
        		// Preparing shows the pause button and resets the position to 0:00 before the new
        		// track starts.
        		case Preparing:
        			if (activity.audioService != null){
        				activity.setTrackTitle(activity.audioService.getNowPlayingText());
        			}
        			activity.updatePlayPauseButtons(true);
        			activity.stopProgressTimer();
        			if (activity.seekBar != null){
        				activity.seekBar.setProgress(0);
        			}
        			activity.setCurrentTimeText("0:00");
        			break;
        		case Stopped:
        			// remove the progress indicator
        			activity.resetSeekBar();
        			activity.updatePlayPauseButtons(false);
        			activity.stopProgressTimer();
        			// Keeps the no_track message on screen; any other title is blanked.
        			if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false){
       					activity.setTrackTitle("");
        			}
        			break;
        		// Playing reloads duration and position from the service and stops the blink
        		// timer, leaving the time visible.
        		case Playing:
					activity.updatePlaybackUi();
        			activity.updatePlayPauseButtons(true);
        			activity.stopProgressTimer();
        			break;
        		// Paused starts the timer that blinks the current time.
        		case Paused:
        			activity.updatePlayPauseButtons(false);
        			activity.startProgressTimer();
        			break;
        		default:
        			break;
        		}
        		// Rows are redrawn so the list reflects the new state; the cast requires the
        		// adapter to be a BaseAdapter.
        		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        		if (adapter != null){
        			adapter.notifyDataSetChanged();
        		}
			} else 
			if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)){
				if (activity.seekBar != null){
					int progress = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setCurrentTimeText(TimeFormatter.format(progress));
				}
			} else 
			if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
				String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// An empty text falls back to no_track; a non-empty text arriving while the
				// service is stopped blanks the title, unless no_track is already shown.
				if (message == null || message.length() == 0){
					message = activity.getString(R.string.no_track);
				} else 
				if (activity.audioService != null 
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null 
						&& activity.statusText.equals(activity.getString(R.string.no_track)) == false){
					message = "";
				}
				activity.setTrackTitle(message);
			} else 
			if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)){
				String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				
				if (message != null){
					activity.setTrackTitle(message);
				}
			}
        }
    }
}
