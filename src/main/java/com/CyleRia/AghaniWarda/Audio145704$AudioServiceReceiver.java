/*
 * Mirrors the audio service's broadcasts into the Audio145704 screen. State changes drive the play
 * and pause buttons, seek bar, time text, progress ticker and list redraw. Position broadcasts
 * move the seek bar, and now-playing and error broadcasts set the track title. Every branch runs
 * only while the service is playing the activity's own playlist, as judged by isPlayingPlaylist.
 * The receiver writes straight into the activity's package-visible fields; the activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145704$AudioServiceReceiver extends
		BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver updates; fixed at construction.
	 */
	final Audio145704 activity;

	public Audio145704$AudioServiceReceiver(
			Audio145704 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about any other playlist are dropped, so a service playing something else
		// does not disturb this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
						0);
				// Enum valueOf throws for a missing or unknown state name, so the service must
				// send one of the PlayerState constant names.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				// Preparing a new track shows the service's now-playing text and the pause button,
				// stops the ticker with the current time visible, and resets progress to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					if (activity.progressTicker != null
							&& activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;

				case Stopped:
					int progress = 0;
					// The seek bar may have been cleared by onStop, so it is looked up again
					// before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(progress);
					}

					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressTicker != null
							&& activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Clears the title unless it already shows the no-track placeholder; for
					// example, a title of "Song A" becomes an empty string once playback stops.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					Audio145704 audio145704 = activity;

					// updateSeekBar reloads duration and position from the service and schedules
					// the periodic progress updater.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.progressTicker != null
							&& activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused is the only state that starts the progress ticker; the other handled
				// states stop it and leave the current time visible.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;

				default:
					break;
				}

				// Redraws the list after any state broadcast so rows can reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The position extra becomes both the seek bar progress and, formatted, the
					// current time text; without a seek bar the broadcast changes nothing.
					int position = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					Audio145704 audio145704 = activity;
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio145704 audio145704 = activity;
				String to = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");

				// Empty or missing text falls back to the no-track placeholder. Real text that
				// arrives while the service is stopped, with a title other than the placeholder
				// showing, blanks the title instead.
				if (to == null || to.length() == 0) {
					to = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (activity.statusText != null)
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					to = "";
				}

				activity.setTrackTitle(to);
			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR"
					.equals(action)) {
				// Only a non-null error message replaces the title; otherwise the title stays as
				// it was.
				String message = intent
						.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
