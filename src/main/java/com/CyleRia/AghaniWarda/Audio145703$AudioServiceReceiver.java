/*
 * Mirrors the audio service's playback broadcasts in the activity's controls. onReceive ignores
 * everything unless the activity's playlist is the one the service is playing, then branches on
 * the action: state changes drive the play/pause buttons, seek bar and blink timer; position
 * changes move the seek bar and clock; now-playing text and error messages go to the title line.
 * It reads and writes the activity's package-private fields directly; the activity's onStart
 * registers it and onStop unregisters it.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145703$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145703 activity;

	public Audio145703$AudioServiceReceiver(Audio145703 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String broadcastIntent = intent.getAction();
        
        // Broadcasts about another playlist are dropped, so they cannot change this screen's
        // controls.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(broadcastIntent)) {
                final String stateImage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or does not name a PlayerState
                // constant, so every STATE_CHANGED broadcast needs a valid state name.
                switch (PlayerState.valueOf(stateImage)) {
                    // A new track is loading: show the pause button, stop the blink timer and
                    // rewind the seek bar and clock to zero.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPause(true);
                        activity.stopTimer();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        activity.resetSeekBar();
                        activity.updatePlayPause(false);
                        activity.stopTimer();
                        // The title is cleared only when it shows something other than the
                        // no-track text, so that placeholder stays visible.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                    	activity.updateSeekBar();
                        activity.updatePlayPause(true);
                        activity.stopTimer();
                        break;
                    }
                    // Paused is the only state that starts the progress timer; Preparing, Stopped
                    // and Playing all stop it.
                    case Paused: {
                        activity.updatePlayPause(false);
                        activity.startTimer();
                        break;
                    }
                    default:
                        break;
                }
                // The list rows are redrawn after every state change, whichever case ran.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(broadcastIntent)) {
                if (activity.seekBar != null) {
                    // The position shares the seek bar's scale, whose max updateSeekBar sets from
                    // the service duration; a missing extra moves the bar to 0.
                    final int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcastIntent)) {
                String nowPlaying = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");

                // Empty or missing text shows the no-track placeholder instead of a blank title.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped and the title already shows real text, the
                    // incoming text is replaced by an empty title rather than displayed.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(broadcastIntent)
                    && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(broadcastIntent)) {
                // TRACK_CHANGED gets no action; only ERROR reaches this block, and a missing
                // message leaves the title unchanged.
                String error = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
