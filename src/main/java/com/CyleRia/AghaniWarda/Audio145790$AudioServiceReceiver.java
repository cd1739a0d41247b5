/*
 * Turns the audio service's broadcasts into updates on the player activity's screen. A state
 * change drives the play and pause buttons, the seek bar, the blinking time ticker and the track
 * title, and then redraws the list rows. Position updates move the seek bar and the time text, and
 * now-playing and error texts replace the title. Every broadcast is dropped unless the service
 * holds the activity's own playlist. The receiver reads and writes the activity's package-visible
 * fields directly, so it is built with that activity and registered only between the activity's
 * onStart and onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for AudioService broadcasts.
 */
public class Audio145790$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145790 activity;

	public Audio145790$AudioServiceReceiver(Audio145790 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false when the service is unbound, when the activity has no
		// playlist, or when the service holds a playlist that isSamePlaylist does not match. In
		// each of these cases the screen is left as it is.
		boolean isOurs = activity.isPlayingPlaylist();

		if (!isOurs)
			return;

		if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
			final String stateString = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
			final int playerType = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

			// valueOf throws IllegalArgumentException on a name PlayerState lacks and
			// NullPointerException when the STATE extra is missing.
			final PlayerState state = PlayerState.valueOf(stateString);
			switch (state) {
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopProgressTicker();
				// After a stop the title is blanked, unless it already shows the no-track message;
				// that message stays.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			// Preparing shows Pause at once and rewinds the bar and the time to zero before any
			// position arrives.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopProgressTicker();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				break;
			case Playing:
				activity.refreshSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.stopProgressTicker();
				break;
			// Paused is the only state that starts the ticker, so the current time blinks; every
			// other listed state stops it and leaves the time visible.
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startProgressTicker();
				break;
			default:
				break;
			}

			// Rows are redrawn after every state change so that they reflect the new player state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The progress uses the same units as the seek bar maximum, which refreshSeekBar
				// sets from the service duration, and the same value is formatted for the time
				// text.
				int progress = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(progress);
				activity.setCurrentTimeText(TimeFormatter.format(progress));
			}
		} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no-track message. A real text is replaced
			// by an empty one while the service is stopped, unless the title already shows the
			// no-track message.
			if (nowPlayingText == null || nowPlayingText.length() == 0)
				nowPlayingText = activity.getString(R.string.no_track);
			else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				nowPlayingText = "";
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
			// nothing to do
		} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}

		}
	}
}
