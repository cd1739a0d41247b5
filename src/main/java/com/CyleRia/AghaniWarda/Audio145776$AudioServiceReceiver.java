/*
 * Turns playback-service broadcasts into UI updates on the activity, and does so only while the
 * service is playing the activity's own playlist. A STATE_CHANGED broadcast maps each player state
 * to changes in the seek bar, play/pause buttons, progress timer and title, then redraws the list.
 * POSITION_CHANGED moves the seek bar and current time. NOW_PLAYING_TEXT_CHANGED sets the title,
 * and ERROR shows its message as the title. It reads and writes the activity's package-visible
 * fields directly, so it needs the activity it serves at construction.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145776$AudioServiceReceiver extends BroadcastReceiver {
  
  final Audio145776 activity;
  
  public Audio145776$AudioServiceReceiver(Audio145776 activity) {
    this.activity = activity;      
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (activity.isPlayingCurrentPlaylist()) {    // ignore items we aren't playing
      if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
        String name = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
        intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws IllegalArgumentException if the STATE extra names no PlayerState,
        // and NullPointerException if the extra is missing.
        switch (PlayerState.valueOf(name)) {
          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopProgressTimer();
            // On stop the title is blanked, unless it already shows the no-track text, which is
            // then kept.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            // Paused is the only state that starts the progress timer; Stopped, Preparing and
            // Playing all stop it.
            activity.startProgressTimer();
            break;
          case Preparing:
            // show the title of the track being prepared
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopProgressTimer();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            break;
          case Playing:
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopProgressTimer();
            break;
        }
        // The list is redrawn after every STATE_CHANGED broadcast, whichever state it carries.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTimeText(TimeFormatter.format(position));
        }
      } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
        // Missing or empty text becomes the no-track string. Non-empty text is blanked when the
        // service is stopped and the title isn't already no-track, which matches the Stopped case
        // above.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          text = "";
        }
        activity.setTrackTitle(text);
      } else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
          && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
  
}
