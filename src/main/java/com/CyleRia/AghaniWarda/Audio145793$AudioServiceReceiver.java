package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

/**
 * Receiver class used to handle broadcasts from the AudioService.
 */
public class Audio145793$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once at construction. The receiver lives from onStart until onStop.
     */
    final Audio145793 activity;

    public Audio145793$AudioServiceReceiver(Audio145793 activity) {
        this.activity = activity;
    }

    /**
     * Event handler to respond to one of the following messages from the audio service:
     * - STATE_CHANGED. Audio service state changed
     * - POSITION_CHANGED. Playback position changed
     * - NOW_PLAYING_TEXT_CHANGED. The 'now playing' text changed
     * - ERROR. An error message to show
     * TRACK_CHANGED is ignored.
     *
     * @param context the context the message originated from
     * @param intent  the message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only process the playback status if we are displaying the current playlist
        if (activity.isPlayingPlaylist()) {
            // Every action is ignored unless the service is playing this activity's playlist.
            String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                // Handle the new state
                String newState = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                int playerType = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
                        0);
                // valueOf throws if the state extra is missing or not a PlayerState name.
                PlayerState playerState = PlayerState.valueOf(newState);
                switch (playerState) {
                    case Stopped:

                        // Reset the seek bar and current time
                        if (activity.seekBar == null) {
                            // Only the Stopped branch looks the seek bar up again after onStop
                            // cleared it. The others skip a null bar.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        // Show the play button
                        activity.updatePlayPauseButtons(false);

                        // Stop blinking the current time
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            // The timer is stopped and the time is made visible together, so a
                            // blink cannot leave the time hidden.
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Clear the status unless it shows the 'no track' text
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Preparing:

                        // Set the preparing text
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Change the icon from play to pause
                        activity.updatePlayPauseButtons(true);

                        // Stop blinking the current time
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Reset the seek position to the start
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Playing:
                        // Update the local view to reflect the state
                        activity.refreshPlayerControls();

                        // Change the icon from play to pause
                        activity.updatePlayPauseButtons(true);

                        // Stop blinking the current time
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;

                    case Paused:
                        // Change the icon from pause to play
                        activity.updatePlayPauseButtons(false);

                        // Start blinking the current time
                        if (activity.progressTimer != null) {
                            // Blinking starts only on pause. Every other state stops it.
                            activity.progressTimer.start();
                        }
                        break;
                }

                // Update the currently playing icon next to the item in the list
                ListAdapter adapter = activity.getListAdapter();
                // Redraws the rows after any state change, so the playing marker follows the
                // service.
                BaseAdapter audioAdapter = (BaseAdapter) adapter;
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar is not looked up.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Clear the text if the service is stopped and the status is not the 'no track' text
                    boolean showingLastError = activity.audioService != null &&
                            activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track));

                    if (showingLastError) {
                        nowPlayingText = "";
                    }
                } else {
                    // Null or empty now-playing text is shown as no_track.
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do

            } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                // Show the error message
                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
