/*
 * Applies the results that Audio145688_PlaylistManager reports by broadcast to the activity. The
 * manager hands over the playlist through its static getCurrentPlaylist rather than in the intent.
 * On a load or expansion the receiver swaps that list into the activity, reapplies the stored
 * shuffle and repeat modes, syncs it to the audio service and redraws. A failed load triggers an
 * expansion, and an expansion's end or error hides the refresh spinner.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages from the Audio145688_PlaylistManager.
 */
public class Audio145688$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity being controlled by the receiver.
	 */
	final Audio145688 activity;

	/**
	 * Default constructor.
	 * @param activity the activity.
	 */
	public Audio145688$PlaylistManagerReceiver(Audio145688 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Receives the broadcast event.
	 * 
	 * @param context The context calling the listener.
	 * @param intent An intent describing the event.
	 * @see BroadcastReceiver#onReceive(Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// auto is worked out before the playlist is replaced. It is true when the service has no
		// playlist or is playing the activity's old one, and only then does the service also take
		// the new list.
		if ("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Get the playlist!
			boolean auto = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The stored modes are read from preferences and pushed onto the incoming list, so the
			// user's choices win over whatever modes the saved copy carried.
			RepeatMode rMode = activity.getRepeatMode();
			ShuffleMode sMode = activity.getShuffleMode();
			Playlist list = Audio145688_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(rMode);
				activity.playlist.setShuffleMode(sMode);
				// syncServicePlaylist keeps the service's current track selected in the new list
				// before the list and adapter are refreshed.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// A successful load is saved again at once through the playlist manager.
				activity.savePlaylist();
				if (auto) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// After a load a paused service starts the ticker.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressTicker();
				}
			}
		} else if ("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand the playlist!
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Get the playlist!
			boolean auto = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode rMode = activity.getRepeatMode();
			ShuffleMode sMode = activity.getShuffleMode();
			Playlist list = Audio145688_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(rMode);
				activity.playlist.setShuffleMode(sMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (auto) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager had no playlist to return.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// STATUS must name a PlaylistStatus constant; valueOf throws for any other string.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
				// Only an expansion error hides the spinner; other statuses leave the screen as it
				// is.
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
