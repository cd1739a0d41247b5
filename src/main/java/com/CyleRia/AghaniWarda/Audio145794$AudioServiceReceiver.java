/*
 * Turns the audio service's broadcasts into screen updates on the activity passed to its
 * constructor. Nothing happens unless that activity's playlist is the one the service holds, so
 * broadcasts about another list leave this screen alone. State changes set the title, buttons,
 * seek bar and clock and then redraw the list; position broadcasts move the seek bar and clock;
 * text and error broadcasts replace the track title.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145794$AudioServiceReceiver extends BroadcastReceiver {

    final Audio145794 activity;
    
    public Audio145794$AudioServiceReceiver(Audio145794 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast, before the action is examined; false also covers an unbound
        // service or a missing playlist.
        boolean playingCurrentPlaylist = activity.isPlayingCurrentPlaylist();
        
        if (playingCurrentPlaylist) {
            if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                // The extra must hold the exact name of a PlayerState constant; a missing or
                // unknown name makes valueOf throw.
                PlayerState state = PlayerState.valueOf(
                        intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE"));
                intent.getIntExtra(
                        "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                switch (state) {
                // Preparing starts a track from zero: the title comes from the service when bound,
                // and the seek bar and clock are reset before any position arrives.
                case Preparing:
                    AudioService service = activity.audioService;
                    if (service != null) {
                        activity.setTrackTitle(service.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.showCurrentTime();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    activity.updateControls();
                    activity.updatePlayPauseButtons(true);
                    activity.showCurrentTime();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTicker();
                    break;
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.showCurrentTime();
    
                    // The title is blanked only when it is not already the no-track text, so a
                    // stopped player keeps that placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    
                    break;
                default:
                    break;
                }
                
                // Runs after every state, including unlisted ones, so the rows redraw against the
                // new playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                
            } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same value feeds the seek bar and the clock, so it must use the units of
                    // the bar's maximum, which updateControls sets from the service's duration.
                    int position = intent
                            .getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
               
            } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // A new text that arrives while the service is stopped clears the title
                    // instead, unless the placeholder is already showing.
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
                
            } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }

}
