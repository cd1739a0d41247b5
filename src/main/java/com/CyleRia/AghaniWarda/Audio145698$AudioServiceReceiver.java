/*
 * Turns the audio service's broadcasts into updates of the Audio145698 activity's player controls.
 * onReceive acts only while the activity's isPlayingPlaylist() holds, so broadcasts about a
 * playlist other than the activity's leave the screen alone. STATE_CHANGED drives the play/pause
 * buttons, seek bar, time blink and title, then redraws the list. POSITION_CHANGED moves the seek
 * bar, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title through setTrackTitle(), which
 * also updates the activity's statusText.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145698$AudioServiceReceiver
		extends BroadcastReceiver {
	final Audio145698 activity;

	public Audio145698$AudioServiceReceiver(Audio145698 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Gate for every action below. It needs a connected service that holds a playlist matching
		// the activity's through isSamePlaylist().
		if (this.activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				// valueOf() throws on a missing or unknown state, so the service must send a
				// PlayerState name.
				switch (PlayerState.valueOf(state)) {
					// Preparing counts as playing for the buttons, and it sets progress back to
					// 0:00 before the new track reports a position.
					case Preparing:
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTimeBlink();
						// On stop the title is cleared unless it already shows the no_track text,
						// so that placeholder survives a stop.
						if ((this.activity.statusText != null)
								&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
							this.activity.setTrackTitle("");
						break;
					case Playing:
						this.activity.refreshSeekBar();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.startTimeBlink();
						break;
					default:
						break;
				}
				// Redraws the rows after every state change. The adapter can be null before
				// updateListAdapter() has built it.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// The SEEK_POSITION extra defaults to 0. TimeFormatter formats the same value
					// for the current-time label.
					int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to no_track. A non-empty text becomes an empty
				// title when the service is Stopped and the title is not already no_track, which
				// matches the Stopped branch above.
				if ((text != null) && (text.length() != 0)) {
					if ((this.activity.audioService != null)
							&& (this.activity.audioService.getState() == PlayerState.Stopped)
							&& (this.activity.statusText != null)
							&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
						text = "";
				} else {
					text = this.activity.getString(R.string.no_track);
				}
				this.activity.setTrackTitle(text);
			} else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
				if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
					if (message != null)
						this.activity.setTrackTitle(message);
				}
			}
		}
	}

}
