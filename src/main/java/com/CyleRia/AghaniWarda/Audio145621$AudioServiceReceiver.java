/*
 * Turns audio-service broadcasts into updates of the activity's play buttons, seek bar, time text,
 * track title and list rows. Each action is ignored unless the activity's playlist matches the one
 * the service holds, so broadcasts about another playlist leave this screen unchanged. State
 * changes also drive the activity's position timer, which only Paused starts.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives broadcast messages from audio service
public class Audio145621$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields every broadcast updates; set once at construction.
	 */
	final Audio145621 activity;

	public Audio145621$AudioServiceReceiver(Audio145621 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			// The STATE extra must name a PlayerState constant, because valueOf throws for a
			// missing or unknown name.
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio145621.showPlayState(activity, true);
					// Stop the timer
					Audio145621.stopPositionTimer(activity);
					if (activity.seekBar != null) {
						// Preparing a new track resets the slider and elapsed time to zero before
						// the service reports any position.
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;

				case Stopped:
					Audio145621.resetSeekBar(activity);
					Audio145621.showPlayState(activity, false);
					// Stop the timer
					Audio145621.stopPositionTimer(activity);

					// Clears the title unless it already shows the no-track message, so a stopped
					// player keeps that hint but drops a stale track name.
					if (activity.statusText != null
							&& activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updateSeekBar();
					Audio145621.showPlayState(activity, true);
					// Stop the timer
					Audio145621.stopPositionTimer(activity);
					break;

				case Paused:
					Audio145621.showPlayState(activity, false);
					// Start the timer
					Audio145621.startPositionTimer(activity);
					break;

				default:
					break;
				}
				// Rows are redrawn after each state change so the list reflects the new player
				// state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Update seek slider
				if (activity.seekBar != null) {
					// SEEK_POSITION falls back to 0 when absent; one value drives both the slider
					// and the formatted elapsed time.
					int seekPosition = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(Audio145621.formatTime(seekPosition));
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					// If no track selected or stream is stopped, let the user know
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped) {
					// Don't overwrite the status text if it's an informative message
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Example: with the player stopped and the title showing "Connection
						// lost", the title becomes empty; with the title showing the no-track
						// text, the incoming text is kept.
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				// Only ERROR broadcasts reach this branch; a present error message replaces the
				// track title.
				String statusMessage = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (statusMessage != null) {
					activity.setTrackTitle(statusMessage);
				}
			}
		}
	}
}
