/*
 * Turns playback broadcasts from the audio service into updates of the Audio145786 screen: play
 * and pause buttons, seek bar, elapsed time, track title and list rows. Each call first asks the
 * activity whether the service is playing the activity's own playlist, and ignores the broadcast
 * otherwise. The receiver writes straight into the activity's package-private fields (seekBar,
 * timeCurrent, progressTimer, statusText) and calls its update methods. It is registered in the
 * activity's onStart and unregistered in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145786$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145786 activity;

    public Audio145786$AudioServiceReceiver(Audio145786 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped, so these controls keep describing the
        // activity's own playlist.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf throws if the STATE extra is missing or names no PlayerState constant.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE"));
                intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                switch (state) {
                    // Paused starts the progress timer; every other handled state stops it and
                    // makes timeCurrent visible again.
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.progressTimer == null || this.activity.timeCurrent == null)) {
                            this.activity.progressTimer.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.start();
                        }
                        break;
                    // A new track is starting, so its title comes from the service and the seek
                    // bar and elapsed time go back to zero before any position arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.progressTimer == null || this.activity.timeCurrent == null)) {
                            this.activity.progressTimer.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop nulls the activity's seekBar, so the view is looked up again here
                        // before it is reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (!(this.activity.progressTimer == null || this.activity.timeCurrent == null)) {
                            this.activity.progressTimer.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The "no track" message is left as it is; any other title is cleared when
                        // playback stops.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, whatever the state was.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The same value feeds the seek bar progress and, through TimeFormatter, the
                    // elapsed-time label, so it shares the units of the bar's max, which
                    // updateSeekBar sets from the service duration.
                    int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the "no track" string. Non-empty text is blanked
                // when the service is Stopped and the current title is not that string; for
                // example, Stopped with title "Song A" and incoming "Song B" gives an empty title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (!(this.activity.audioService == null || this.activity.audioService.getState() != PlayerState.Stopped || this.activity.statusText == null)) {
                    String noTrackString = this.activity.getString(R.string.no_track);
                    if (!this.activity.statusText.equals(noTrackString)) {
                        nowPlaying = "";
                    }
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action) && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
