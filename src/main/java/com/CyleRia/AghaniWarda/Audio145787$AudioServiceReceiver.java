/*
 * Updates the audio screen from the player service's broadcasts. Every broadcast is ignored unless
 * the activity's playlist is the one the service holds. A state change adjusts the title, the play
 * and pause buttons, the seek bar, the time text and the progress timer, and then redraws the
 * list. A position change moves the seek bar, a text change sets the title, and an error that
 * carries a message shows it as the title.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145787$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145787 activity;

	public Audio145787$AudioServiceReceiver(Audio145787 audio145787) {
		super();
		activity = audio145787;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateName =
					intent.getStringExtra(
						"com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra(
					"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the extra is missing or names no PlayerState constant, so
				// the service must send an exact constant name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// Preparing resets the position to zero and shows the service's now-playing text,
				// with the buttons set as if playing.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// On stop the title is cleared unless it already shows the no-track text, so
					// that message stays visible.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// The adapter is told its data changed after every state broadcast, so the rows
				// are redrawn.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int position =
						intent.getIntExtra(
							"com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text =
					intent.getStringExtra(
						"com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. When the service is stopped and the
				// title shows something other than that string, the title is cleared instead.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
						activity.audioService.getState() ==
						PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
					activity.setTrackTitle(text);
			} else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.CyleRia.AghaniWarda.broadcast.ERROR"
					.equals(action)) {
				// TRACK_CHANGED gets no handling; only ERROR reaches this branch, and a null
				// message leaves the title as it was.
				String errorMessage =
					intent.getStringExtra(
						"com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
