/*
 * Turns AudioService broadcasts into updates of the Audio145795 screen. State changes set the play
 * and pause buttons, seek bar, title and progress ticker; position broadcasts move the seek bar;
 * text broadcasts set the title; error broadcasts show their message. The receiver keeps the
 * activity passed to its constructor and reads its audioService, playlist and views directly.
 * Every broadcast is ignored unless the service is playing the activity's own playlist, so another
 * playlist's playback never touches this screen.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver that receives notices from the AudioService.
 */
public class Audio145795$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145795 activity;

	public Audio145795$AudioServiceReceiver(Audio145795 audio) {
		this.activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingFromPlaylist()) {
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
				String value = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold a PlayerState constant name, because Enum.valueOf
				// throws for a null or unknown name and the exception escapes onReceive.
				switch (PlayerState.valueOf(value)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio145795.showPlayPause(activity, true);
					// stop progress ticker
					Audio145795.stopProgressTicker(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					Audio145795.resetSeekBar(activity);
					Audio145795.showPlayPause(activity, false);
					// stop progress ticker
					Audio145795.stopProgressTicker(activity);
					// On stop the title is cleared unless it already shows the no-track
					// placeholder, so that placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					Audio145795.playbackFlag();
					activity.updateSeekBar();
					Audio145795.showPlayPause(activity, true);
					// stop progress ticker
					Audio145795.stopProgressTicker(activity);
					break;

				case Paused:
					Audio145795.showPlayPause(activity, false);
					// start progress ticker
					Audio145795.startProgressTicker(activity);
					break;

				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int playbackPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(playbackPosition);
					activity.setCurrentTime(Audio145795.formatTime(playbackPosition));
				} else {
					Audio145795.positionFlag();
				}
			} else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio145795.nowPlayingFlag();
				String value = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track placeholder. Real text is blanked
				// when the service is already stopped and the title is not the placeholder.
				if (value != null && value.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						value = "";
					}
				} else {
					value = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(value);
			} else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, and it acts only when it carries a message;
				// TRACK_CHANGED is registered in onStart but has no branch.
				String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
