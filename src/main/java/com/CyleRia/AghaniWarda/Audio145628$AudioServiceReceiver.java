/*
 * Turns playback broadcasts into updates of the activity's seek bar, time labels, title, play and
 * pause buttons and list rows, writing straight into the activity's package-private fields. Every
 * broadcast is ignored while isPlayingPlaylist() is false, so playback of another list leaves this
 * screen as it is. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives playback broadcasts and updates the audio list controls
 */
public class Audio145628$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145628 activity;

	public Audio145628$AudioServiceReceiver(Audio145628 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SeekBar seek;
		int position;
		String action;
		PlayerState playerState;
		String stringExtra;

		action = intent.getAction();
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
			stringExtra = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
			intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			// A missing STATE extra makes valueOf throw NullPointerException, and a name matching
			// no PlayerState constant throws IllegalArgumentException.
			playerState = PlayerState.valueOf(stringExtra);
			switch (playerState) {
			// Playing, Preparing and Stopped call progressTimer.stop() and show the current time.
			// Paused calls progressTimer.start() instead.
			case Playing:
				activity.refreshSeekBar();
				activity.updatePlayPauseButtons(true);
				// progressTimer.stop() runs only once timeCurrentView has been looked up by
				// setTimeCurrent, because the view field is assigned nowhere else.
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
			case Preparing:
				// Preparing shows the service's title and resets the bar to 0 and the time to 0:00
				// for the new track.
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if (activity.progressTimer != null) {
					if (activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
				}
				seek = activity.seekBar;
				if (seek != null) {
					seek.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				break;
			case Stopped:
				// onStop drops the activity's seekBar, so it is looked up again here and cached
				// back into the field.
				seek = activity.seekBar;
				if (seek == null) {
					seek = (SeekBar) activity.findViewById(R.id.seekbar);
					activity.seekBar = seek;
				}
				if (seek != null) {
					seek.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.progressTimer != null) {
					if (activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
				}
				// The title is blanked only when it is not already the no_track text, so that
				// placeholder survives a stop.
				if (activity.statusText != null && !activity.statusText
						.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			default:
				break;
			}
			// Every state change, handled or not, ends by redrawing the list rows.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing SEEK_POSITION extra moves the bar to 0 and shows the time formatted
				// from 0.
				position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent(TimeFormatter.format(position));
			}
		} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text;

			text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
			// Missing or empty text shows no_track. When the service is stopped and the title is
			// not already no_track, the title is blanked instead. For example, a stop while "Song"
			// is shown gives "".
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText
								.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
			}
			activity.setTrackTitle(text);
		} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no handling here
		} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
			// A null error message leaves the title unchanged.
			String error = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
			if (error != null) {
				activity.setTrackTitle(error);
			}
		}
	}
}
