/*
 * Shows the audio service's state broadcasts on the Audio145688 screen. onStart registers it for
 * five actions and onStop unregisters it. Every action is handled only while the activity's
 * playlist is the one the service is playing, so broadcasts about another playlist leave the
 * screen untouched. Each state change calls back into the activity's button, seek bar, ticker and
 * title helpers, then redraws the list.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver that notifies the app when various audio service
 * conditions occur.
 */
public class Audio145688$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity being controlled by the receiver.
	 */
	final Audio145688 activity;

	/**
	 * Default constructor.
	 * @param activity the activity.
	 */
	public Audio145688$AudioServiceReceiver(Audio145688 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Receives the broadcast event. Events are only handled while the
	 * activity's playlist is the one being played.
	 * 
	 * @param context The context calling the listener.
	 * @param intent An intent describing the event.
	 * @see BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This gate needs a non-null audioService and playlist whose isSamePlaylist matches the
		// service's list; if either is missing, every action is ignored.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant, because
				// valueOf throws for any other string and for null.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// Preparing shows the pause button, stops the ticker and rewinds the seek bar and
				// clock to zero before the new track's length is known.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());							
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTicker();
					// The title is cleared only when it is not already the no_track message, so
					// that message survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");							
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTicker();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Only Paused starts the ticker; Preparing, Stopped and Playing all stop it,
					// which also makes the current-time view visible again.
					activity.startProgressTicker();
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so the rows reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}				
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is used directly as seek bar progress, in the same unit as the
					// duration that updateSeekBar sets as the maximum.
					int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no_track message. Text that arrives while the
				// service is stopped is blanked unless the title already shows that message.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}				
		}
	}
}
