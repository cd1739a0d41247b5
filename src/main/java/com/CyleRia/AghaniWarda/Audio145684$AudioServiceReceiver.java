/*
 * Turns the audio service's broadcasts into updates of the activity's controls: play and pause
 * buttons, seek bar, elapsed time, track title and list rows. A broadcast has an effect only when
 * the activity's playlist is the one the service holds. It reads and writes the activity's
 * package-private fields directly. seekBar and the lazily found views can be null after the
 * activity's onStop, so each one is checked or looked up again. The blink timer runs only while
 * paused; every other handled state stops it and leaves the elapsed time visible.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145684$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every branch reads and changes this activity's fields.
     */
    final Audio145684 activity;

    public Audio145684$AudioServiceReceiver(Audio145684 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // isPlayingPlaylist needs both a connected service and a matching playlist. So a broadcast
        // about another playlist, or one that arrives before the service connects, has no effect.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                
                // The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf
                // throws on a null or unknown name. A state without a case only refreshes the list
                // below.
                switch (PlayerState.valueOf(state)) {
                default:
                    break;
                    
                case Playing:
                    activity.refreshControls();
                    activity.updatePlayPause(true);
                    if (activity.progressTimer != null) {
                        if (activity.currentTimeView != null) {
                            // Stopping the blink and forcing the time visible keeps the time from
                            // being left hidden partway through a blink once playback runs.
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    
                case Paused:
                    activity.updatePlayPause(false);
                    if (activity.progressTimer != null) {
                        // Pause starts the blink of the elapsed time.
                        activity.progressTimer.start();
                    }
                    break;
                    
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPause(true);
                    if (activity.progressTimer != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // A new track starts at zero, so the bar and the elapsed time are reset before
                    // any position broadcast arrives.
                    activity.setCurrentTime("0:00");
                    break;
                    
                case Stopped:
                    if (activity.seekBar == null) {
                        // onStop nulls seekBar, so it is looked up again before being reset.
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    
                    activity.updatePlayPause(false);
                    if (activity.progressTimer != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.statusText != null) {
                        // Blanks the title unless it already shows the no-track text; that text is
                        // kept.
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;
                }
                // Runs after every state change, whether or not it matched a case, so the rows can
                // redraw for the new state.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same units as the bar's max, which refreshControls
                    // takes from the service's duration.
                    int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                // Example: an empty text shows the no-track string. A non-empty text while the
                // service is stopped becomes blank, unless the title already reads no-track.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                	if (activity.audioService != null) {
                		if (activity.audioService.getState() == PlayerState.Stopped) {
                			if (activity.statusText != null) {
                				if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                					nowPlaying = ""; 
                				}
                			}
                		}
                	}
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it was.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
