/*
 * Turns the audio service's broadcasts into updates of the activity's controls, and acts only
 * while the activity's playlist is the one the service is playing. STATE_CHANGED switches on the
 * PlayerState name to set the buttons, progress and title, then redraws the list so rows follow
 * the new state. POSITION_CHANGED moves the seek bar and time label, and NOW_PLAYING_TEXT_CHANGED
 * and ERROR replace the title. All the state it touches lives on the activity passed to the
 * constructor.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145685$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145685 activity;
    
    public Audio145685$AudioServiceReceiver(Audio145685 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while another playlist is playing are dropped, so this screen
        // never shows that playlist's progress or title.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                int currentPlayerType = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlayerState constant name; Enum.valueOf throws for a
                // missing or unknown name.
                PlayerState playerState = PlayerState.valueOf(playerStateName);
                switch (playerState) {
                    case Preparing:
                        // Preparing counts as playing for the buttons, and progress restarts at
                        // zero before the track begins.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.showCurrentTime();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayButtons(false);
                        activity.showCurrentTime();
                        // Blanks a track name left over from playback but keeps the "no track"
                        // message if that is what is showing.
                        if (activity.statusText != null 
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing: {
                        // refreshPlaybackUi re-reads duration and position and schedules the
                        // per-second progress updater.
                        activity.refreshPlaybackUi();
                        activity.updatePlayButtons(true);
                        activity.showCurrentTime();
                        break;
                    }
                    case Paused:
                        activity.updatePlayButtons(false);
                        // Paused makes the current time blink until showCurrentTime stops it.
                        activity.startProgressTimer();
                        break;
                    default:
                        break;
                }
                // Rows show per-track state, so the adapter redraws after every state change.
                BaseAdapter adapter =
                        (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same unit as the seek bar maximum, which
                    // refreshPlaybackUi sets from the service duration.
                    int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the "no track" string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlayerState state = activity.audioService.getState();
                    // Follows the same rule as the Stopped case: once playback has stopped, a
                    // track name shown as title is blanked rather than replaced.
                    if (state == PlayerState.Stopped 
                            && activity.statusText != null 
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
                // A track change needs no handling here.
            } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                // A null error message leaves the current title in place.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
