/*
 * Applies audio-player broadcasts to an Audio145635 screen, but only while that screen's playlist
 * is the one the service is playing. A state change sets the play and pause buttons, seek bar,
 * current time and blinking, then redraws the list. A position change moves the seek bar and
 * current time. Now-playing text and error broadcasts set the track title.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145635$AudioServiceReceiver extends BroadcastReceiver {
		
		final Audio145635 activity;
		
		public Audio145635$AudioServiceReceiver(Audio145635 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checked once per broadcast; while another playlist is playing, every action is
			// ignored so this screen keeps its own display.
			boolean playingThisPlaylist = activity.isPlayingThisPlaylist();
			if (playingThisPlaylist) {
				if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
					intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					// The STATE extra must be the exact name of a PlayerState constant, because
					// Enum.valueOf throws on null or on an unknown name.
					switch (PlayerState.valueOf(stateString)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						activity.stopProgressBlink();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayButtons(false);
						activity.stopProgressBlink();
						// Stopping clears the title unless it already shows the no-track text,
						// which is kept.
						if (activity.statusText != null && 
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayButtons(true);
						activity.stopProgressBlink();
						break;
					case Paused:
						activity.updatePlayButtons(false);
						activity.startProgressBlink();
						break;
					default:
						break;
					}

					// Runs after every state, so the list rows are redrawn on each change.
					BaseAdapter adapter = 
						(BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int currentPosition =
							intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(currentPosition);
						activity.setTimeCurrent(TimeFormatter.format(
								currentPosition));
					}
				}
				else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText =
						intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
					// Missing or empty text shows the no-track string. Real text is blanked when
					// the player is stopped and the title is not already the no-track string,
					// which matches the Stopped case above.
					if (nowPlayingText == null ||
							nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && 
							activity.audioService.getState() == 
							PlayerState.Stopped && 
							activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
					
					activity.setTrackTitle(nowPlayingText);
				}
				else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
					String message3 =
						intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
					if (message3 != null) {
						activity.setTrackTitle(message3);
					}
				}
			}
		}
	}
