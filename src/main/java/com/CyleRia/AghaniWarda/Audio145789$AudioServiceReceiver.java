/*
 * Receives playback broadcasts and mirrors them into the activity's play/pause buttons, seek bar,
 * elapsed time and track title. Every broadcast is ignored unless the activity's playlist matches
 * the one the audio service holds, as judged by isPlayingCurrentPlaylist. STATE_CHANGED maps its
 * state name onto PlayerState, resets or starts the activity's progress ticker and then redraws
 * the list rows. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED and ERROR rewrite
 * the title.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public	class Audio145789$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145789 audio;

	public Audio145789$AudioServiceReceiver(Audio145789 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean playing = audio.isPlayingCurrentPlaylist();
		if (playing) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name with no PlayerState
				// constant and NullPointerException when the extra is missing.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					audio.updatePlayPauseButtons(true);
					// The ticker is started only in the Paused case; every other state stops it
					// and forces the elapsed time visible again.
					if ((audio.progressTicker != null) && (audio.timeCurrent != null)) {
						audio.progressTicker.stop();
						audio.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setTimeCurrent("0:00");
					break;
				case Playing:
					audio.updateSeekBar();
					audio.updatePlayPauseButtons(true);
					if ((audio.progressTicker != null) && (audio.timeCurrent != null)) {
						audio.progressTicker.stop();
						audio.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					audio.updatePlayPauseButtons(false);
					if ((audio.progressTicker != null)) {
						audio.progressTicker.start();
					}
					break;
				case Stopped:
					// Unlike Preparing, Stopped looks the seek bar up again when it is not cached,
					// since onStop clears the cached field.
					if (audio.seekBar == null) {
						audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
					}
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setTimeCurrent("0:00");
					audio.updatePlayPauseButtons(false);
					if ((audio.progressTicker != null) && (audio.timeCurrent != null)) {
						audio.progressTicker.stop();
						audio.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it is not already the no-track placeholder,
					// so the placeholder survives a stop.
					if ((audio.statusText != null) &&
							! audio.statusText.equals(audio.getString(R.string.no_track))) {
				    	audio.setTrackTitle("");
					}
					break;
				}
				// Runs after every state case, so rows are redrawn from the adapter whatever the
				// new state is.
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					int newPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(newPosition);
					String text = TimeFormatter.format(newPosition);
					audio.setTimeCurrent(text);
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track placeholder; otherwise, when the
				// service is stopped and a real title is showing, the title is blanked, as in the
				// Stopped case above.
				if ((text == null) || (text.length() == 0)) {
					text = audio.getString(R.string.no_track);
				} else if ((audio.audioService != null) &&
						(audio.audioService.getState() == PlayerState.Stopped) &&
						(audio.statusText != null) &&
						! audio.statusText.equals(audio.getString(R.string.no_track))) {
					text = "";
				}
				audio.setTrackTitle(text);
			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
				;
			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (message != null) {
			    	audio.setTrackTitle(message);
				}
			}
		}
	}
	
}
