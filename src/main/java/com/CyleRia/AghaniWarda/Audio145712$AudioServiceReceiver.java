/*
 * Turns the audio service's playback broadcasts into updates of the activity's controls, but only
 * while the activity shows the same playlist that the service is playing. A state change sets the
 * play/pause buttons, the progress timer, the seek bar and the title, and then redraws the list.
 * Position broadcasts move the seek bar and the clock. Now-playing text and error broadcasts
 * change the title, and TRACK_CHANGED leads to no update. The activity creates this receiver in
 * onStart and unregisters it in onStop, so it is live only while the activity is started.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145712$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Receives every update. Fields such as seekBar, statusText and audioService are
     * package-visible on the activity so that this class can reach them, and each one is checked
     * for null before use.
     */
    final Audio145712 activity;

    public Audio145712$AudioServiceReceiver(final Audio145712 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        // Broadcasts from playback of another playlist are dropped, so a second screen's player
        // never moves these controls.
        if (activity.isCurrentPlaylist()) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                // The state extra must hold an exact PlayerState name. Enum valueOf throws
                // IllegalArgumentException on an unknown name and NullPointerException when the
                // extra is missing.
                switch (PlayerState.valueOf(state)) {
                    // While a track is being prepared, the title is taken from the service, the
                    // pause button is shown, and the seek bar and clock go back to 0:00 until real
                    // positions arrive.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressTimer();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;  
                    case Playing:
                        activity.updateControls();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressTimer();
                        break;
                    // Paused is the only state that starts the progress timer. Every other state
                    // stops it, and stopProgressTimer also makes the current time visible again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startProgressTimer();
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTimer();
                        // The title is cleared only when it shows something other than the
                        // no-track placeholder, so that placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, so the list's view of the play state
                // follows the service.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The seek bar's max was set to the service duration in updateControls, so the
                    // position extra maps onto it directly. TimeFormatter then gives the clock
                    // text.
                    final int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track placeholder. A real text is blanked
                // instead when the service is stopped and the title is not the placeholder.
                // Example: the service is stopped while showing "Song A", and "Song B" arrives, so
                // the title becomes empty.
                if ( nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                // This is reached only for ERROR, because the negated TRACK_CHANGED test is true
                // for every other action. A null message leaves the title as it was.
                final String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
