/*
 * Turns playback broadcasts from the audio service into updates of the audio list activity's play
 * buttons, seek bar, time label and track title. onReceive first drops every broadcast while the
 * activity's playlist is not the one the service plays, then dispatches on the action string. It
 * reads the activity's package-private fields (audioService, seekBar, statusText) directly and
 * calls its update methods. The activity registers it in onStart and unregisters it in onStop, so
 * it acts only between those two calls.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145783$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145783 activity;

	public Audio145783$AudioServiceReceiver(Audio145783 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingPlaylist compares playlists with isSamePlaylist, so broadcasts about another
		// screen's playback leave this screen untouched.
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
			String state =
					intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
			intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for a name that is not a PlayerState
			// constant, and NullPointerException when the state extra is missing.
			PlayerState playerState = PlayerState.valueOf(state);

			// Preparing and Playing show the pause button and stop the progress timer; Stopped and
			// Paused show the play button. Only Paused starts the timer. stopProgressTimer also
			// makes the current-time label visible again.
			switch (playerState) {
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
				}

				activity.updatePlayButtons(true);
				activity.stopProgressTimer();

				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}

				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayButtons(false);
				activity.stopProgressTimer();

				// On stop the title is blanked, unless it already shows the no-track text, which
				// is then kept.
				if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updatePlaybackUi();
				activity.updatePlayButtons(true);
				activity.stopProgressTimer();
				break;
			case Paused:
				activity.updatePlayButtons(false);
				activity.startProgressTimer();
				break;
			default:
				break;
			}

			// Every state change redraws the list rows against the new state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int position = intent.getIntExtra(
						"com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");

			// A missing or empty text is replaced by the no-track string.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else {
				// While the service is stopped, a non-empty text blanks the title. The exception
				// is a title that currently shows the no-track string; in that case the new text
				// is shown.
				if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			}

			activity.setTrackTitle(text);
		} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");

			if (error != null) {
				activity.setTrackTitle(error);
			}
		}
	}
}
