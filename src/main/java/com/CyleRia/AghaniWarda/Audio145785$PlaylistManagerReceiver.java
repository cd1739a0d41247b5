/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces activity.playlist, takes the repeat and shuffle modes stored in preferences, is handed
 * to the audio service and redrawn in the list. A failed load falls back to expanding from
 * resources, and an expand result clears the action-bar spinner, as does an ERROR_EXPANDING error.
 * The playlist itself comes from the manager's static getCurrentPlaylist, not from the broadcast
 * extras.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145785$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio145785 activity;

	public Audio145785$PlaylistManagerReceiver(Audio145785 a) {activity = a;}

	@Override
	public void onReceive(Context context, Intent intent) {

		final boolean servicePlaylistChanged;

		final String action = intent.getAction();

		// servicePlaylistChanged is computed before activity.playlist is replaced, so it compares
		// the service's list with the previous local playlist.
		if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service only gets the new playlist if it has none or already plays this one
			servicePlaylistChanged =
				activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes come from preferences, so a loaded list takes the user's current choices
			// rather than whatever it was saved with.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final ShuffleMode shuffleMode = activity.getPlaylistMode();

			// A null current playlist leaves the activity as it was.
			final Playlist playlist = Audio145785_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// syncServicePlaylist carries the service's current track and player state over to
				// the new list before the UI is rebuilt from it.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only a loaded list is saved here; an expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();

				// When true, the service is pointed at the new list and refreshed.
				if (servicePlaylistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Done after the service has the new list, so isServicePlayingPlaylist reflects it
				// when the bar is enabled.
				activity.updateSeekBar();

				// Blink the time display while the service is paused on this playlist
				if (activity.audioService != null &&
					activity.isServicePlayingPlaylist() &&
					activity.audioService.getState() == PlayerState.Paused)
				{
					if (activity.progressTimer != null) {
						activity.progressTimer.start();}
				}
			}

		}
		else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A saved playlist could not be used, so it is rebuilt from resources, which also
			// shows the spinner.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The service only gets the new playlist if it has none or already plays this one
			servicePlaylistChanged =
				activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Same steps as the loaded case, without the save.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final ShuffleMode shuffleMode = activity.getPlaylistMode();

			final Playlist playlist = Audio145785_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (servicePlaylistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Hide the progress action
			activity.hideProgressAction();
		}
		else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws; only
				// ERROR_EXPANDING changes the UI.
				final PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
				switch (statusEnum)
				{
					case ERROR_EXPANDING :
						activity.hideProgressAction();
						break;
					default :
						break;
				}
			}
		}
	}
}
