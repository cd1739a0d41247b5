/*
 * Handles the playlist manager service's replies for the activity. For a loaded or expanded
 * playlist, it takes the list from the manager's shared current-playlist slot, reapplies the
 * stored repeat and shuffle modes, syncs it to the audio service and binds it to the list view.
 * Only the loaded case also saves the list back, refreshes the seek bar and restarts the ticker
 * for a paused track. A not-loaded reply starts an expansion, which later answers with an expanded
 * broadcast. An ERROR reply whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145686$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145686 activity;

	public Audio145686$PlaylistManagerReceiver( Audio145686 act ) {
		activity = act;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {

		String action = intent.getAction();
		if ( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
			// This is decided before activity.playlist is replaced. The new list is pushed to the
			// service only if the service has no list or was already playing the previous one.
			boolean shouldUpdate = ( activity.audioService != null )
					&& ( activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist( activity.playlist ) );
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			// A null from the manager's slot skips the whole update, leaving the current list,
			// icons and service untouched.
			Playlist plist = Audio145686_PlaylistManager.getCurrentPlaylist();
			if ( plist != null ) {
				activity.playlist = plist;
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setShuffleMode( shuffleMode );
				Audio145686.syncServicePlaylist( activity, activity.playlist );

				// switch to newly loaded list
				Audio145686.bindList( activity, activity.getListView() );
				Audio145686.updateModeIcons( activity );

				// The save goes through the manager's shared slot and a service start; its reply
				// is the PLAYLIST_SAVED broadcast, which this receiver ignores.
				activity.savePlaylist();

				if ( shouldUpdate ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refresh();
				}
				activity.updateSeekBar();

				if ( activity.audioService != null &&
				     activity.isPlayingThisPlaylist() &&
				     activity.audioService.getState() == PlayerState.Paused ) {
					// A paused track needs the ticker started here, because neither bindList nor
					// updateSeekBar starts it.
					Audio145686.startProgressTimer( activity );
				}
			}
		}
		else if ( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals( action ) ) {
			// When no saved list can be loaded, the activity builds one from its resource arrays
			// and asks the manager to expand it. The answer returns as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals( action ) ) {
			boolean shouldUpdate = ( activity.audioService != null )
					&& ( activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist( activity.playlist ) );
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist plist = Audio145686_PlaylistManager.getCurrentPlaylist();
			if ( plist != null ) {
				activity.playlist = plist;
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setShuffleMode( shuffleMode );
				Audio145686.syncServicePlaylist( activity, activity.playlist );

				// switch to newly created list
				Audio145686.bindList( activity, activity.getListView() );
				Audio145686.updateModeIcons( activity );

				if ( shouldUpdate ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refresh();
				}
			}

			// This runs even when the manager's slot held no playlist, so the spinner always goes
			// away once an expansion reply arrives.
			activity.hideRefreshProgress();
		}
		else if ( !"com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action )
				&& "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.ERROR".equals( action ) ) {
			// Only the ERROR action gets here. valueOf throws if the status extra is not a
			// PlaylistStatus name, and any status other than ERROR_EXPANDING is ignored.
			String statusValue = intent.getStringExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS" );
			if ( statusValue != null ) {
				PlaylistStatus status = PlaylistStatus.valueOf( statusValue );
				switch ( status ) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
