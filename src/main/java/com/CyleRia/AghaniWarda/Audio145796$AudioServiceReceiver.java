/*
 * Keeps the owning activity's player controls in step with broadcasts from the audio service: the
 * play and pause buttons, the seek bar, the elapsed time and the title text. Each broadcast is
 * dropped unless the activity's playlist is the one the service holds, so another playlist playing
 * elsewhere leaves this screen alone. A state change is parsed from the enum name in its STATE
 * extra, updates the controls for that state and then redraws the list. Position, now-playing text
 * and error broadcasts each touch a single control, all through the activity's package-visible
 * fields and methods.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for receiving broadcasts from AudioService.
 */
public class Audio145796$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every control update goes through this reference.
     */
    final Audio145796 activity;

    public Audio145796$AudioServiceReceiver(Audio145796 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Tested before the action is examined, so error and text broadcasts are ignored too
        // whenever the service is unbound, the activity has no playlist, or the service holds a
        // different playlist.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
            final String stateExtra = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
            final int typeExtra = intent.getIntExtra(
                    "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            // valueOf needs the exact constant name; a missing STATE extra or an unknown name
            // throws here instead of reaching the default branch.
            final PlayerState state = PlayerState.valueOf(stateExtra);
            switch (state) {
                // A new track is loading: the pause button shows, blinking stops and the elapsed
                // time restarts at 0:00 before any position broadcast arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTicker();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // The title is blanked unless it already reads the no-track text, so that
                // placeholder stays on screen.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTicker();
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTicker();
                    break;
                // The elapsed time starts blinking for as long as playback stays paused.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTicker();
                    break;
                default:
                    break;
            }
            // Update the list adapter to update track highlighting and indicators.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The position is in the same units as the seek bar maximum, which updateSeekBar
                // takes from the service duration.
                int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }

        } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra(
                    "com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the no-track text; otherwise, while the service is stopped, the
            // title is blanked the same way the Stopped branch does, unless it already shows the
            // placeholder.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                    && activity.audioService.getState() == PlayerState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);

        } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
            final String statusExtra = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
            // A missing error message leaves the current title unchanged.
            if (statusExtra != null) {
                activity.setTrackTitle(statusExtra);
            }
        }
    }
}
