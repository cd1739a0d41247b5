/*
 * Turns playback-service broadcasts into updates of the activity's title, seek bar, time labels
 * and play and pause buttons. It writes the activity's package-private fields and calls its
 * helpers directly. Every action is ignored unless the activity's list is the one the service is
 * playing. State changes also redraw the list rows, while a TRACK_CHANGED broadcast, though the
 * activity registers for it, causes no change.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from AudioService.
 */
public class Audio145779$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the activity registers this receiver in onStart and unregisters
	 * it in onStop.
	 */
	final Audio145779 activity;
	
	public Audio145779$AudioServiceReceiver(Audio145779 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Without this check, playback of another list would move this screen's seek bar and
		// rewrite its title.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				int player = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the extra is missing.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				// A new track is starting: the title comes from the service, the pause button
				// shows, and the bar and time reset to zero.
				case Preparing:
					/* Update currently-playing track */
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					
					if (activity.statusText != null) {
						// The title is cleared unless it already shows the no-track placeholder,
						// which then stays.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Pausing starts the time blink that the other states end with stopTimeBlink.
					if (activity.progressTimer != null) activity.progressTimer.start();
					break;
				default:
					break;
				}
				
				/* Update the list item state */
				BaseAdapter audioListAdapter = (BaseAdapter)activity.getListAdapter();
				if (audioListAdapter != null) {
					audioListAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null; otherwise the value becomes
				// both the bar progress and the formatted current time.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null) {
						PlayerState prevState = activity.audioService.getState();
						// While the service is stopped, a new text is blanked unless the current
						// title is null or the placeholder, so a stopped player does not show a
						// track name again.
						if (prevState == PlayerState.Stopped && activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				
				activity.setTrackTitle(text);
			}
			else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (errMsg != null) {
					activity.setTrackTitle(errMsg);
				}
			}
		}
	}
}
