/*
 * Broadcast receiver that copies the audio service's broadcasts onto the list activity's playback
 * controls, reading and writing the activity's package-private fields directly. It ignores every
 * intent unless the activity's playlist is the one the service currently holds. A state change
 * updates the title, play/pause buttons, seek bar and progress timer, then redraws the list rows.
 * Position, now-playing and error broadcasts each update a single view. The activity creates and
 * registers it in onStart and unregisters and drops it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145699$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145699 activity;

    public Audio145699$AudioServiceReceiver(Audio145699 audio145699) {
        super();
        this.activity = audio145699;
    }

    /**
     * Maps the state extra to a PlayerState. A missing extra or a name that is not in the enum
     * gives null, so the caller drops a malformed broadcast instead of throwing.
     */
    private static PlayerState parsePlayerState(String value) {
        if (value == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateString;
        int playerType;
        PlayerState state;
        BaseAdapter adapter;
        int position;
        String extra;
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so this screen's controls never show a
        // track from a list it is not displaying.
        if (this.activity.isPlayingThisPlaylist()) {
            if (Audio145699.STATE_CHANGED_ACTION.equals(action)) {
                stateString = intent.getStringExtra(Audio145699.STATE_EXTRA);
                playerType = intent.getIntExtra(Audio145699.PLAYER_TYPE_EXTRA, 0);
                state = parsePlayerState(stateString);
                if (state == null) {
                    return;
                }
                switch (state) {
                    // Preparing a new track: the title comes from the service, pause is shown
                    // (updatePlayPauseButtons still checks the playlist), the timer is stopped
                    // with the time view forced visible, and seek bar and time restart at zero.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.progressTimer == null || this.activity.currentTimeView == null)) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop clears the seekBar field, so a Stopped broadcast that arrives
                        // before updateSeekBar runs again has to look the view up here.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (!(this.activity.progressTimer == null || this.activity.currentTimeView == null)) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is blanked, unless it already shows the no-track text,
                        // which is kept.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar reloads the maximum, position and time labels from the
                        // service, and schedules the next progress update while playing.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.progressTimer == null || this.activity.currentTimeView == null)) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Only Paused starts the progress timer; every other handled state stops it
                    // and sets the current-time view visible again.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the list can reflect the new player
                // state.
                adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (Audio145699.POSITION_CHANGED_ACTION.equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing extra gives 0; the value is the seek bar progress and is also
                    // formatted as the current time label.
                    position = intent.getIntExtra(Audio145699.SEEK_POSITION_EXTRA, 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if (Audio145699.NOW_PLAYING_CHANGED_ACTION.equals(action)) {
                extra = intent.getStringExtra(Audio145699.NOW_PLAYING_TEXT_EXTRA);
                // Empty or missing text shows the no-track string. A non-empty text that arrives
                // while the service is stopped becomes an empty title, unless the title already
                // shows no-track, which matches the Stopped case above.
                if (extra == null || extra.length() == 0) {
                    extra = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    extra = "";
                }
                this.activity.setTrackTitle(extra);
            } else if (Audio145699.TRACK_CHANGED_ACTION.equals(action)) {
            } else {
                // An error replaces the title with its message; a missing message leaves the title
                // unchanged.
                if (Audio145699.ERROR_ACTION.equals(action)) {
                    String message = intent.getStringExtra(Audio145699.MESSAGE_EXTRA);
                    if (message != null) {
                        this.activity.setTrackTitle(message);
                    }
                }
            }
        }
    }
}
