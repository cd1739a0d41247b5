/*
 * Turns the audio service's broadcasts into updates of the activity's seek bar, time labels,
 * title, play/pause buttons and progress ticker, reading and writing the activity's
 * package-private fields directly. Nothing happens unless the activity's playlist is the one the
 * service currently holds. A state change first adjusts the controls for the new PlayerState and
 * then redraws the list. Position, now-playing-text and error broadcasts touch only the seek bar,
 * the time text or the title. The activity creates this receiver in onStart and unregisters it in
 * onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145695$AudioServiceReceiver
extends BroadcastReceiver
{
	final Audio145695 activity;
	
	/**
	 * Constructor
	 */
	public Audio145695$AudioServiceReceiver(Audio145695 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (activity.isPlayingCurrentPlaylist())
		{
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) //$NON-NLS-1$
			{
				String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE"); //$NON-NLS-1$
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState constant, and NullPointerException when the extra is missing, so the
				// service has to send a valid state name.
				PlayerState state = PlayerState.valueOf(stateName);
				
				switch (state)
				{
				case Stopped:
					// onStop nulls seekBar, so it is looked up again here before being reset to
					// zero.
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00"); //$NON-NLS-1$
					activity.updatePlayPauseButtons(false);
					// Stopping the ticker and forcing the current time visible keeps the time from
					// staying hidden in the off phase of the paused blink.
					if (activity.progressTicker != null && activity.currentTimeView != null)
					{
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					String noTrackStr = activity.getString(R.string.no_track);
					// The title is blanked only when it does not already show the no-track text,
					// so that message survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(noTrackStr))
					{
						activity.setTrackTitle(""); //$NON-NLS-1$
					}

					break;
					
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null)
					{
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00"); //$NON-NLS-1$
					break;

				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null)
					{
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused is the only state that starts the ticker; Stopped, Preparing and Playing
				// stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null)
					{
						activity.progressTicker.start();
					}
					break;
				}
	
				// Runs after every state broadcast so the list rows can redraw for the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) //$NON-NLS-1$
			{
				if (activity.seekBar != null)
				{
					// The position is in the same units as the seek bar maximum, which
					// updateSeekBar takes from the service's duration; TimeFormatter turns it into
					// the label text.
					int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.seekBar.setProgress(position);
					String formatted = TimeFormatter.format(position);
					activity.setCurrentTimeText(formatted);
				}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) //$NON-NLS-1$
			{
				String nowPlaying = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$
				// Missing or empty text becomes the no-track string. Non-empty text is blanked
				// while the service is stopped, unless the title already shows the no-track text.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null)
					{
						if (activity.audioService.getState() == PlayerState.Stopped)
						{
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								nowPlaying = ""; //$NON-NLS-1$
							}
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) //$NON-NLS-1$
			{
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) //$NON-NLS-1$
			{
				String error = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE"); //$NON-NLS-1$
				// A null message leaves the previous title in place.
				if (error != null)
				{
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
