/*
 * Mirrors the audio service's player broadcasts onto the playlist activity it was built with,
 * reading and writing that activity's package-private fields directly. Each broadcast first passes
 * one gate: unless the service holds the activity's own playlist, it is dropped, so a list that is
 * not playing never shows another list's progress, title or errors. A state change resets or
 * refreshes the seek bar, time label, play and pause buttons and blinking timer, then redraws the
 * list rows. Position, now-playing text and error broadcasts each touch only the matching view.
 * The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receives playback broadcasts from the audio service. */
public class Audio145619$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and service reference this receiver updates; it is fixed at
     * construction.
     */
    final Audio145619 activity;

    public Audio145619$AudioServiceReceiver(Audio145619 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // This gate runs before the action is inspected. isCurrentPlaylistPlaying is false when
        // the service is unbound, when the activity has no playlist, or when the service holds a
        // different playlist, and in each of those cases every action below is ignored.
        if (!activity.isCurrentPlaylistPlaying())
            return;

        if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action))
        {
            String playerStateStr = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
            intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

            // valueOf needs the extra to carry the exact name of a PlayerState constant. A missing
            // extra or an unknown name throws out of onReceive rather than reaching the default
            // branch.
            PlayerState playerState = PlayerState.valueOf(playerStateStr);

            switch (playerState)
            {
                // Stopped: the seek bar is looked up again if onStop cleared the field, because it
                // is reset to zero here. The time then reads 0:00 and the play button shows.
                case Stopped:
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    activity.setCurrentTime("0:00");

                    activity.updatePlayButtons(false);

                    // The paused-state blinking is stopped and the current time label is then
                    // forced visible, so it is not left hidden.
                    if (activity.progressTimer != null && activity.timeCurrent != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked only when it shows something other than the no-track
                    // text, so that message stays in place. A null status text leaves the title
                    // untouched.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");

                    break;

                // Preparing: the title switches to the service's now-playing text before the track
                // starts, the pause button shows, and the seek bar and time go back to zero.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());

                    activity.updatePlayButtons(true);

                    if (activity.progressTimer != null && activity.timeCurrent != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    activity.setCurrentTime("0:00");

                    break;

                // Playing: updateControls re-reads duration and position from the service, sets
                // the total time and schedules the next progress update, so no position is set
                // here.
                case Playing:
                    activity.updateControls();

                    activity.updatePlayButtons(true);

                    if (activity.progressTimer != null && activity.timeCurrent != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    break;

                // Paused: the play button replaces pause and the current time starts blinking. The
                // seek bar keeps its last position.
                case Paused:
                    activity.updatePlayButtons(false);

                    if (activity.progressTimer != null)
                        activity.progressTimer.start();

                    break;

                default:
                    break;
            }

            // Every state change redraws the list rows against the new player state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action))
        {
            // Position updates are dropped while the seek bar field is null, for example after
            // onStop cleared it. Unlike the Stopped case, no lookup is attempted here.
            if (activity.seekBar != null)
            {
                // The position uses the same scale as the seek bar maximum, which updateControls
                // takes from the service's duration. The same value feeds the current time label.
                int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);

                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            }
        }

        else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");

            // An empty or missing text becomes the no-track message. A non-empty text is blanked
            // when the service is stopped and the title shows something other than no-track. This
            // matches what the Stopped branch leaves behind: for example, with the service stopped
            // and the title reading Song, an incoming Song becomes an empty title.
            if (text == null || text.length() == 0)
                text = activity.getString(R.string.no_track);
            else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                && activity.statusText != null
                && !activity.statusText.equals(activity.getString(R.string.no_track)))
            {
                text = "";
            }

            activity.setTrackTitle(text);
        }

        else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action))
        {
        }

        else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action))
        {
            // Only a non-null message replaces the title, since there is no separate error view. A
            // null message leaves the current title as it is.
            String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");

            if (errorMessage != null)
                activity.setTrackTitle(errorMessage);
        }
    }
}
