package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** 
 * Handles the broadcasts from the audio service.
 * Used to update the UI with changes.
 */
public class Audio145702$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145702 activity;
    
    public Audio145702$AudioServiceReceiver(Audio145702 activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Handle a broadcast received by the receiver.
     * Only broadcasts for the playlist shown by the activity are handled.
     * 
     * @param context The context within which the receiver is running
     * @param intent The broadcast that was received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts are ignored unless the service plays the playlist this activity shows, so
        // playback of another playlist never changes these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name, so the service must send the
                // name of a PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateStr);
                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio145702.setPlayPauseButtons(activity, true);
                        Audio145702.stopProgressTimer(activity);
                        
                        // Reset the seek bar until the track starts
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped resets the seek bar and time to 0 and clears the title, unless
                        // the title already reads no_track.
                        Audio145702.resetSeekBar(activity);
                        Audio145702.setPlayPauseButtons(activity, false);
                        Audio145702.stopProgressTimer(activity);
                        // Clear the title unless it already shows "no track"
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio145702.isPlaybackLogEnabled();
                        activity.refreshPlaybackUi();
                        Audio145702.setPlayPauseButtons(activity, true);
                        Audio145702.stopProgressTimer(activity);
                        break;
                    case Paused:
                        Audio145702.setPlayPauseButtons(activity, false);
                        Audio145702.startProgressTimer(activity);
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so each row is rebuilt with the new
                // state.
                BaseAdapter curAdapter = (BaseAdapter) activity.getListAdapter();
                if (curAdapter != null) {
                    curAdapter.notifyDataSetChanged();
                }
            }
            // Position in playback within current track changed
            else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates that arrive before the seek bar has been found are dropped. A
                // missing position reads as 0.
                if (activity.seekBar != null) {
                    final int playbackPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(playbackPosition);
                    activity.setCurrentTimeText(Audio145702.formatTime(playbackPosition));
                }
                else {
                    Audio145702.isPositionLogEnabled();
                }
            }
            // Track title of the requested input has changed
            else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio145702.isTextLogEnabled();
                String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. Text sent while the service is stopped
                // is blanked, unless the title already reads no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // If the service is stopped, clear the title unless it already shows "no track"
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            }
            // There was an error of some kind
            else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                final String errorMsg = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
