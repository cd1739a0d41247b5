/*
 * Turns the audio service's broadcasts into updates of the Audio145791 screen. Nothing happens
 * unless isPlayingPlaylist says the activity shows the playlist the service holds, so broadcasts
 * about another playlist are ignored. State changes set the play and pause buttons, the seek bar,
 * the elapsed time and the title, then redraw the rows. Position, now-playing text and error
 * broadcasts each update one view.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145791$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145791 activity;
    public Audio145791$AudioServiceReceiver(Audio145791 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (activity.isPlayingPlaylist()) {
        if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
          final String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
          intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
          // valueOf throws IllegalArgumentException for a name that is no PlayerState constant,
          // and NullPointerException when the STATE extra is absent, so every sender must include
          // a valid state name.
          PlayerState playerState = PlayerState.valueOf(stateName);
          switch (playerState) {
            case Playing: {
              // refreshPlayback reloads the bar's max, position and both time labels from the
              // service.
              activity.refreshPlayback();
              activity.updatePlayPause(true);
              activity.stopProgressTimer();
              break;
            }
            case Paused: {
              activity.updatePlayPause(false);
              activity.startProgressTimer();
              break;
            }
            case Preparing: {
              if (activity.audioService != null) {
                // A new track is loading, so its title is shown and the bar and elapsed time start
                // from zero before any POSITION_CHANGED arrives.
                final String nowPlaying = activity.audioService.getNowPlayingText();
                activity.setTrackTitle(nowPlaying);
              }
              activity.updatePlayPause(true);
              activity.stopProgressTimer();

              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setTimeCurrent("0:00");
              break;
            }
            case Stopped: {
              activity.resetSeekBar();
              activity.updatePlayPause(false);
              activity.stopProgressTimer();
              // The title is cleared only when something other than the no-track text is shown, so
              // that placeholder, or a null status, stays as it is.
              if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
              break;
            }
            default:
              break;
          }
          // Runs after every state, including those the switch ignores, so the rows always redraw.
          final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            // The position is in the unit of the bar's max, which refreshPlayback takes from
            // getDuration; TimeFormatter turns it into the elapsed-time label.
            int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(seekPosition);
            activity.setTimeCurrent(TimeFormatter.format(seekPosition));
          }
        }
        else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlaying = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
          // A missing or empty text shows the no-track string. A real text is blanked instead
          // while the service is stopped and some title other than that string is shown.
          if (nowPlaying == null || nowPlaying.length() == 0) {
            nowPlaying = activity.getString(R.string.no_track);
          }
          else {
            if (activity.audioService != null &&
                activity.audioService.getState() == PlayerState.Stopped &&
                activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              nowPlaying = "";
            }
          }
          activity.setTrackTitle(nowPlaying);
        }
        else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
          // Track changes need no handling here.
        }
        else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
          final String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
          if (message != null) {
            activity.setTrackTitle(message);
          }
        }
      }
    }
  }
