/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. State
 * changes switch the play/pause buttons, reset the seek bar and time text, and start or stop the
 * blinking time display. Position broadcasts move the seek bar, and text and error broadcasts set
 * the track title. It reads and writes the activity's package-private fields directly. It is
 * registered in onStart without a handler, so it runs on the main thread, and onStop unregisters
 * it. Every broadcast is ignored unless the service holds the activity's own playlist.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145785$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio145785 activity;

	public Audio145785$AudioServiceReceiver(Audio145785 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// isServicePlayingPlaylist only checks that the service holds this playlist, so broadcasts
		// about another playlist leave this screen alone.
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

				// The STATE extra must be a PlayerState constant name, because Enum.valueOf throws
				// on null or on an unknown name.
				switch (PlayerState.valueOf(stateName))
				{
					// A new track is starting: show its title and the pause button, stop any blink
					// and start the time display from 0.
					case Preparing :
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null) {
							if (activity.currentTimeView != null)
							{
								// The timer is stopped before the view is forced visible, so a
								// blink that left the time hidden cannot keep it hidden.
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);}
						activity.setCurrentTimeText("0:00");
						break;
					case Playing :
					{
						final Audio145785 owner = activity;

						activity.updateSeekBar();

						activity.updatePlayPauseButtons(true);

						if (activity.progressTimer != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					case Paused :
						// Paused shows the play button and starts the timer that blinks the time
						// display; Playing, Preparing and Stopped stop it again.
						activity.updatePlayPauseButtons(false);

						if (activity.progressTimer != null) {
							activity.progressTimer.start();}
						break;

					case Stopped :
						// Reset the seek bar and the time display
						if (activity.seekBar == null) {
							// onStop clears seekBar, so it may need looking up again before it can
							// be reset.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);

						// Stop blinking the time display
						if (activity.progressTimer != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}

						// The title is blanked only when it shows a real track, so the no_track
						// placeholder survives a stop.
						if (activity.statusText != null &&
								! activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;

					default :
						break;
				}

				// Update the currently-playing line in the list view
				BaseAdapter listAdapter =
					(BaseAdapter) activity.getListAdapter();
				// Rows are redrawn after every state change so the list reflects the new state.
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action))
			{

				if (activity.seekBar != null)
				{
					// The position goes straight into progress; updateSeekBar sets the bar's max
					// to the service's duration, so both use the service's units.
					final int position = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					final int progress =
						position;
					activity.seekBar.setProgress(progress);
					// Update current time display
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				final String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				String newStatus;
				// A null or empty text shows the no_track string instead.
				if (text == null || text.length() == 0) {
					newStatus = activity.getString(R.string.no_track);}
				else
				{
					// Example: with the service Stopped and a real title on screen, a new
					// non-empty text still blanks the title rather than showing it.
					newStatus = text;

					// Clear the text while the service is stopped
					if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
									(activity.statusText != null &&
									 !activity.statusText.equals(activity.getString(R.string.no_track))))
					{
						newStatus = "";
					}
				}
				activity.setTrackTitle(newStatus);
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action))
			{
				// A broadcast without a message leaves the title unchanged.
				final String msg = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);}
			}
		}
	}
}
