/*
 * Turns broadcasts from the audio service into updates of the Audio145778 screen: title,
 * play/pause buttons, seek bar, time labels and list rows. The activity creates it in onStart with
 * a filter for the five actions handled here, and unregisters it in onStop, so it runs only while
 * the activity is started. Every branch acts only when the service's playlist is the activity's
 * playlist, so news about another list is dropped. It reads and writes the activity's
 * package-visible fields directly, such as seekBar, progressHelper, statusText and audioService.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145778$AudioServiceReceiver extends BroadcastReceiver {



        /**
         * The activity whose fields every branch below reads and writes; set once by the
         * constructor.
         */
        final Audio145778 activity;

        public Audio145778$AudioServiceReceiver(Audio145778 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Checked once per broadcast, before the action is examined; when the service is
                // on another playlist, or audioService or playlist is null, nothing below runs.
                if (activity.isServicePlayingPlaylist()) {
                        if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                                String stateExtra = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                                intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                                // The STATE extra must be the exact name of a PlayerState
                                // constant; Enum.valueOf throws IllegalArgumentException for any
                                // other text and NullPointerException when the extra is absent.
                                PlayerState state = PlayerState.valueOf(stateExtra);
                                switch (state) {
                                // Preparing: the title is refreshed from the service's now-playing
                                // text, the pause button is shown (updatePlayPauseButtons(true)
                                // passes its own playlist check, since this branch runs only for
                                // this playlist), and seek bar and current time go back to zero.
                                case Preparing: {
                                        if (activity.audioService != null) {
                                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                                        }
                                        activity.updatePlayPauseButtons(true);
                                        // progressHelper runs only in the Paused case; each of the
                                        // other handled states stops it and sets the current-time
                                        // view back to VISIBLE.
                                        if (activity.progressHelper != null && activity.timeCurrentView != null) {
                                                activity.progressHelper.stop();
                                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                                        }
                                        if (activity.seekBar != null) {
                                                activity.seekBar.setProgress(0);
                                        }
                                        activity.setTimeCurrent("0:00");
                                        break;
                                }       
                                case Playing: {
                                        Audio145778 act = activity;
                                        // Playing: refreshPlaybackUi rereads duration and position
                                        // from the service, updates both time labels and posts
                                        // positionUpdater 1000 ms ahead, so the seek bar follows
                                        // the track.
                                        activity.refreshPlaybackUi();
                                        activity.updatePlayPauseButtons(true);
                                        if (activity.progressHelper != null && activity.timeCurrentView != null) {
                                                activity.progressHelper.stop();
                                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                }       
                                case Stopped: {
                                        // onStop sets seekBar to null, so it is looked up again
                                        // here before being reset to the start.
                                        if (activity.seekBar == null) {
                                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                                        }
                                        if (activity.seekBar != null) {
                                                activity.seekBar.setProgress(0);
                                        }
                                        activity.setTimeCurrent("0:00");
                                        activity.updatePlayPauseButtons(false);
                                        if (activity.progressHelper != null && activity.timeCurrentView != null) {
                                                activity.progressHelper.stop();
                                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                                        }
                                        // The title is blanked unless it already reads the
                                        // no_track text, so a stopped player shows either that
                                        // text or nothing; a null statusText leaves the title as
                                        // it is.
                                        if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                                                activity.setTrackTitle("");
                                        }
                                        break;
                                }       
                                // Paused: the play button returns and progressHelper starts,
                                // running until a later state change stops it.
                                case Paused: {
                                        activity.updatePlayPauseButtons(false);
                                        if (activity.progressHelper != null) {
                                                activity.progressHelper.start();
                                        }
                                        break;
                                }       
                                default: {
                                        break;
                                }       
                                }
                                // Rows are redrawn after every STATE_CHANGED, whatever the state,
                                // so rows bound from the playlist pick up the new player state.
                                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                        } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                                // While the seek bar has not been found, the position update is
                                // dropped entirely, the current-time label included.
                                if (activity.seekBar != null) {
                                        String positionStr;
                                        // A missing SEEK_POSITION extra counts as 0, which moves
                                        // the bar to the start and shows the formatted zero.
                                        int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                                        activity.seekBar.setProgress(seekPosition);
                                        positionStr = TimeFormatter.format(seekPosition);
                                        activity.setTimeCurrent(positionStr);
                                } else {
                                        Audio145778 act = activity;
                                }
                        } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                                Audio145778 act = activity;
                                String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                                // An absent or empty text falls back to the no_track string.
                                // Non-empty text is blanked when the service reports Stopped and
                                // the title shows something other than no_track; e.g. text "Song",
                                // state Stopped, statusText "Old" gives an empty title, while
                                // statusText equal to no_track, or null, keeps "Song".
                                if (text == null || text.length() == 0) {
                                        text = activity.getString(R.string.no_track);
                                } else {
                                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                                                if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                                                        text = "";
                                                }
                                        }
                                }
                                activity.setTrackTitle(text);
                        } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
                                // track changes need no handling here
                        } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                                // A null ERROR_MESSAGE leaves the current title unchanged;
                                // otherwise the message replaces it.
                                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                                if (errorMessage != null) {
                                        activity.setTrackTitle(errorMessage);
                                }
                        }
                }
        }
    }
