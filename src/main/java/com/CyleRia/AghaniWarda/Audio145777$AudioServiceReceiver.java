/*
 * Mirrors the audio service's broadcasts onto the Audio145777 screen: the track title, seek bar,
 * elapsed time, play and pause buttons and the progress timer. A broadcast is handled only when
 * the activity's playlist is the one the service holds, as isPlayingPlaylist decides. A state
 * change is parsed into a PlayerState, the matching case resets or updates the widgets, and then
 * the list adapter is told to redraw. The receiver reads and writes the activity's package-private
 * fields directly, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * One instance is created per onStart by the activity, and that instance is dropped again in
 * onStop.
 */
class Audio145777$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145777 activity;

	public Audio145777$AudioServiceReceiver(Audio145777 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// A broadcast about a playlist other than this screen's is ignored, so another screen's
		// playback never moves these widgets.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

				// The STATE extra must be the exact name of a PlayerState constant, because
				// valueOf rejects anything else, including null.
				switch (PlayerState.valueOf(state)) {
					// Preparing shows the pause button and the service's now-playing text, and
					// rewinds the shown progress to 0:00 before the track starts.
					case Preparing:
						// Update the message on the screen and the buttons
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);

						// Only Paused starts progressTimer; this state stops it and sets the
						// elapsed-time view visible. Both steps are skipped while the time view
						// has not been looked up yet.
						if (activity.progressTimer != null) {
							if (activity.timeCurrentView != null) {
								activity.progressTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;

					case Stopped:
						// seekBar is set to null in the activity's onStop, so it is looked up
						// again here.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");

						activity.updatePlayPauseButtons(false);

						if (activity.progressTimer != null) {
							if (activity.timeCurrentView != null) {
								activity.progressTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						// The title is blanked on stop unless it already shows the no_track text,
						// which is left in place.
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;

					case Playing:
						// updateSeekBar reads the duration and position from the service again
						// and, while playing, schedules the periodic progress update.
						activity.updateSeekBar();

						activity.updatePlayPauseButtons(true);

						if (activity.progressTimer != null) {
							if (activity.timeCurrentView != null) {
								activity.progressTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);

						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
						break;
				}

				// The adapter is redrawn after every state change so the rows can reflect the new
				// player state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same units as the seek bar's maximum, which
					// updateSeekBar takes from the service's getDuration.
					int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}

			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. While the service is stopped, any
				// other text is replaced by an empty title unless the title already reads
				// no_track, in which case the incoming text is still set.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);

				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);

			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update on a track change

			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				// An ERROR broadcast without a message leaves the current title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
