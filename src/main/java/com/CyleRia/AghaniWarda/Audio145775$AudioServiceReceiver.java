/*
 * Turns the audio service's broadcasts into updates of an Audio145775 activity's seek bar, time
 * labels, play and pause buttons and track title. Every broadcast is dropped unless the activity's
 * playlist is the one the audio service holds, so events for another list never repaint this
 * screen. State broadcasts choose the button set, start or stop the blinking current-time view,
 * and then redraw the list rows. Position, now-playing text and error broadcasts each update one
 * view. The receiver reads and writes the activity's package-visible fields directly, and those
 * fields can be null, so most uses are null-checked first.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145775$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose views and service reference this receiver updates; it is set once, by the
	 * constructor.
	 */
	final Audio145775 owner;
	
	
	public Audio145775$AudioServiceReceiver (Audio145775 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145775 activity;
		BaseAdapter adapter;
		String action = intent.getAction();
		
		activity = owner;

		// isPlayingCurrentPlaylist is false when no service is bound or the service holds another
		// list, and in that case every action below is ignored.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
	            PlayerState newState;

				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				/* set play/pause/stop buttons */
                newState = PlayerState.valueOf(stateString);
                // PlayerState.valueOf above throws IllegalArgumentException for a name that is not
                // a constant, and NullPointerException when the STATE extra is missing.
                switch (newState) {
                case Paused:
					// Paused shows the play button and starts progressTimer, so the current time
					// blinks while playback is held.
					Audio145775.setPlayButtons(activity, false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
                	
                	break;
                	
                case Playing:
                	// refreshSeekBar reloads max, position and total time and posts its one-second
                	// follow-up, so the bar starts moving again after a pause.
                	activity.refreshSeekBar();
					Audio145775.setPlayButtons(activity, true);
					
					// The blink ends with a shown time view.
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

                	break;
                	
                case Preparing:
                	if (activity.audioService != null) {
                		// A preparing track has no position yet, so the title comes from the
                		// service and the bar and time are reset to zero below.
                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
                	}
					// The buttons show pause while the track prepares, the same as for Playing.
					Audio145775.setPlayButtons(activity, true);

					if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
                	if (activity.seekBar != null) {
                		activity.seekBar.setProgress(0);
                	}
					activity.setCurrentTime("0:00");
                	
                	break;
                	
                case Stopped:
	                /* look up the seek bar again if it has been released. */
                	if (activity.seekBar == null) {
                		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                	}
            		// findViewById can still return null when the layout has no seek bar, which is
            		// why this second check is needed.
            		if (activity.seekBar != null) {
            			activity.seekBar.setProgress(0);
            		}
					activity.setCurrentTime("0:00");
					Audio145775.setPlayButtons(activity, false);

					if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					/* clear title unless it shows that there is no track. */
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
                	break;

                default:
                	break;
                }
                
				/* redraw status icon */
				adapter = (BaseAdapter) activity.getListAdapter();
				// Row icons follow the player state, so the rows are redrawn after every state
				// broadcast, including states the switch does not name.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra defaults to 0, which moves the thumb to the start and shows
					// the formatted time for 0.
					int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");

				/* if it's a blank title... */
				if ((title == null) || (title.length() == 0)) {
					// A missing or empty title shows the no-track string instead.
					title = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
					/* if the player is stopped, don't show the title of the
					 * track until play is pressed, unless it is "No Track".
					 */
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
            	// Example: the service is stopped, the title is "Song" and statusText is "Song",
            	// so the title becomes empty. If statusText is the no-track string, "Song" is
            	// kept.
            	activity.setTrackTitle(title);
				
			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				
				// A missing message leaves the current title unchanged.
				if (message != null) {
	            	activity.setTrackTitle(message);
				}
				
			}
		}
	}

}
