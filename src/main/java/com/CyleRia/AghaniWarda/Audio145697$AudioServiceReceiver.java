/*
 * Turns the player service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, reset or refresh the seek bar and time label, and start or
 * stop the progress ticker. Position broadcasts move the seek bar, and now-playing text and error
 * broadcasts set the title line. Every branch is skipped unless the activity's playlist is the one
 * the service holds, so only the player's own list drives these views. It reads and writes the
 * activity's package-visible fields directly rather than through accessors.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145697$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service reference every branch touches; fixed at construction.
	 */
	final Audio145697 activity;

	public Audio145697$AudioServiceReceiver(Audio145697 _activity) {
		super();
		this.activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false while no service is bound or the service holds another
		// playlist, and then all broadcasts are ignored.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED"
						.equals(action)) {
				String stateName = intent.getStringExtra(
							"com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
						0);
				// Enum.valueOf throws if the STATE extra is missing or is not a PlayerState name;
				// the PLAYER_TYPE extra read just above is not used.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Paused starts the ticker; here it is stopped and the current-time label
						// is forced visible, whatever the ticker left it as.
						if (activity.progressTicker != null
									&& activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null
									&& activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;
					}
					case Stopped: {
						// onStop clears seekBar, so it is looked up again before being reset to 0.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity
										.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null
									&& activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it isn't already the no-track text, so
						// that text is kept.
						if (activity.statusText != null
									&& !activity.statusText.equals(activity
												.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					default: {
						break;
					}
				}
				// The list is redrawn after every state change so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED"
						.equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0 and is shown both as seek bar progress and as
					// formatted time, in the same unit updateSeekBar takes the bar's max from.
					int position = intent
								.getIntExtra(
											"com.CyleRia.AghaniWarda.extra.SEEK_POSITION",
											0);
					activity.seekBar
								.setProgress(position);
					activity.setCurrentTime(TimeFormatter
								.format(position));
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
				String nowPlaying = intent
							.getStringExtra(
										"com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string; otherwise, with the service
				// stopped and the title not already the no-track text, the title is blanked,
				// matching the Stopped branch above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity
								.getString(R.string.no_track);
				} else if (activity.audioService != null
							&& activity.audioService
										.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED"
						.equals(action)) {
				// nothing to do
			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR"
						.equals(action)) {
				String message = intent
							.getStringExtra(
										"com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
