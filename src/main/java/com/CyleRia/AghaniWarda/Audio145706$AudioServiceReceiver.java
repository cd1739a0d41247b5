/*
 * Reacts to player broadcasts by updating the owning Audio145706's title, play/pause buttons, seek
 * bar, time label, progress timer and list. Every action is ignored unless the activity's playlist
 * is the one the service holds, so a service playing some other list never touches this screen.
 * The activity creates and registers this receiver in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145706$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145706 activity;
	
	
	public Audio145706$AudioServiceReceiver(Audio145706 activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlaylistPlaying()) {				
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				int playerType = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlayerState, so
				// the sender must always supply a valid name.
				PlayerState state = PlayerState.valueOf(stateName);
				
				switch(state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						
						// Stopping the timer and then forcing the time label visible leaves the
						// label shown whatever the timer last did to it; the Stopped and Playing
						// branches do the same.
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}
					
					case Stopped: {
						// onStop nulls the seek bar field, so it is looked up again before being
						// reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared only when it does not already read the no-track
						// text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");									
						}
						break;
					}
					
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}							
						break;
					}
					
					case Paused: {
						activity.updatePlayPauseButtons(false);
						
						// Paused is the only state that starts the timer; every other handled
						// state stops it.
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}							
						break;
					}
					
					default:
						break;
				}
				
				// Redraws the list so its rows reflect the new state; the cast assumes the list
				// adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same units as the seek bar maximum, which
					// updateSeekBar takes from getDuration, and the time label is formatted from
					// the same value.
					int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));								
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				
				// Empty or missing text shows the no-track string; non-empty text that arrives
				// while the service is stopped and the title is not yet no-track blanks the title
				// instead.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = "";										
				}
				activity.setTrackTitle(title);
			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);							
				}
			}
		}
	}
}
