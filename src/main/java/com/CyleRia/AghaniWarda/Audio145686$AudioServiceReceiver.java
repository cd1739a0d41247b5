/*
 * Relays playback broadcasts from the audio service into the activity's controls, but only while
 * the service is playing the activity's own playlist. State changes adjust the track title,
 * play/pause buttons, seek bar and progress ticker, and then the list adapter is told to redraw.
 * Position changes move the seek bar and elapsed-time label. Now-playing text changes rewrite the
 * title, and error broadcasts put the error message there. It reads and writes the activity's
 * package-private fields and static helpers directly, so it needs the live activity passed to its
 * constructor.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145686$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145686 activity;

	public Audio145686$AudioServiceReceiver( Audio145686 act ) {
		activity = act;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {

		String action = intent.getAction();

		// Broadcasts that arrive while the service is unbound, or is playing some other playlist,
		// are dropped entirely.
		if ( activity.isPlayingThisPlaylist() ) {

			if ( "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals( action ) ) {
				String stateName = intent.getStringExtra( "com.CyleRia.AghaniWarda.extra.STATE" );
				intent.getIntExtra( "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0 );

				// Enum.valueOf throws NullPointerException for a missing extra and
				// IllegalArgumentException for a name that is not a PlayerState constant, so the
				// sender must always supply a valid state name.
				switch ( PlayerState.valueOf( stateName ) ) {
				case Preparing:
					if ( activity.audioService != null ) {
						activity.setTrackTitle( activity.audioService.getNowPlayingText() );
					}
					Audio145686.setPlayButtons( activity, true );
					// Preparing stops the ticker and zeroes the bar and the elapsed time, so
					// nothing from the previous track shows until the new position arrives.
					Audio145686.stopProgressTimer( activity );
					if ( activity.seekBar != null ) {
						activity.seekBar.setProgress( 0 );
					}
					activity.setCurrentTime( "0:00" );
					break;

				case Stopped:
					Audio145686.resetSeekBar( activity );
					Audio145686.setPlayButtons( activity, false );
					Audio145686.stopProgressTimer( activity );
					// The title is cleared only when it does not already hold the no-track string,
					// so that placeholder survives a stop.
					if ( activity.statusText != null &&
					     !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
						activity.setTrackTitle( "" );
					}
					break;

				case Playing:
					activity.updateSeekBar();
					Audio145686.setPlayButtons( activity, true );
					Audio145686.stopProgressTimer( activity );
					break;

				case Paused:
					Audio145686.setPlayButtons( activity, false );
					// The ticker runs only in the paused state; Preparing, Stopped and Playing all
					// stop it.
					Audio145686.startProgressTimer( activity );
					break;

				default:
					break;
				}

				// This runs after every state change, whatever the state, so the list rows redraw
				// against the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ( "com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals( action ) ) {

				if ( activity.seekBar != null ) {
					int position = intent.getIntExtra(
						"com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0 );
					activity.seekBar.setProgress( position );
					// The same value sets the bar and, once formatted, the elapsed-time label, so
					// both use the service's time unit.
					activity.setCurrentTime( Audio145686.formatTime( position ) );
				}
			}
			else if ( "com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {

				String startedPlaying = intent.getStringExtra(
					"com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT" );
				// A non-empty text is replaced by an empty title when the service is stopped and
				// the title shows something other than the no-track string. A missing or empty
				// text becomes the no-track string itself.
				if ( startedPlaying != null && startedPlaying.length() != 0 ) {
					if ( activity.audioService != null &&
					     activity.audioService.getState() == PlayerState.Stopped &&
					     activity.statusText != null &&
					     !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
						// play was stopped by user
						startedPlaying = "";
					}
				}
				else {
					startedPlaying = activity.getString( R.string.no_track );
				}
				activity.setTrackTitle( startedPlaying );
			}
			else if ( !"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals( action )
			          && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals( action ) ) {

				// Only the ERROR action reaches this point. TRACK_CHANGED is in the filter but
				// matches no branch, and a null message leaves the title as it is.
				String error = intent.getStringExtra(
					"com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE" );
				if ( error != null ) {
					activity.setTrackTitle( error );
				}
			}
		}
	}
}
