/*
 * Keeps the activity's player controls in step with the audio service's broadcasts. State changes
 * drive the play and pause buttons, the seek bar and the blink timer. Position changes move the
 * seek bar and the elapsed time, and text and error broadcasts set the track title. The receiver
 * reads and writes the activity's package-visible fields (audioService, seekBar, statusText)
 * directly, and it ignores every broadcast unless the service is playing the activity's own
 * playlist.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Broadcast receiver for the AudioService class */
public class Audio145707$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once by the constructor. onReceive dereferences it without a check, so a non-null
	 * activity is required.
	 */
	final Audio145707 activity;
    
    public Audio145707$AudioServiceReceiver(Audio145707 activity){
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (this.activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

				// PlayerState.valueOf throws when the STATE extra is missing or names no constant,
				// so every STATE_CHANGED broadcast must carry a valid state name.
				switch (PlayerState.valueOf(stateName))
				{
					// Preparing shows the service's title and resets the bar and the elapsed time
					// to 0:00 before the new track has a position.
					case Preparing:
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopProgressTimer();
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopProgressTimer();
						// The title is cleared on stop unless it already shows no_track, so that
						// message stays on screen.
						if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
							this.activity.setTrackTitle("");
						break;
					// updateSeekBar re-reads the position and duration, and it posts the next
					// position update while the service plays.
					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopProgressTimer();
						break;
					// Paused is the only state that starts the blink timer. Every other state
					// stops it.
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.startProgressTimer();
						break;
					default:
                        break;
				}
				BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action))
			{
				if (this.activity.seekBar != null)
				{
					int i = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(i);
					this.activity.setTimeCurrent(TimeFormatter.format(i));
				}
			}
			else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A non-empty text is blanked while the
				// service is stopped, unless the title already shows no_track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
				{
					nowPlayingText = this.activity.getString(R.string.no_track);
				}
				else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
				{
					nowPlayingText = "";
				}
				this.activity.setTrackTitle(nowPlayingText);
			}
			else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action))
			{
				if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action))
				{
					String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
