/*
 * Attaches Audio145629 to the playback service once it is bound. It stores the service, updates
 * the seek bar and the shuffle and repeat icons, and reconciles the activity's playlist with the
 * service's. An empty or missing service playlist is replaced by the activity's. A matching one
 * replaces the activity's and the adapter's copy, so all three share one object.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
	final Audio145629 audio;

	PlaybackServiceConnection4(final Audio145629 m) { audio = m; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.bound = true;
		audio.updateSeekBar();
		// Progress updates are started here only for a paused player.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.progressScheduler.start();
		}

		// audioService was just assigned, so in practice this tests for a null playlist. A service
		// playlist that is non-empty and different is left as it is.
		if (audio.playlist != null && audio.audioService != null) {
			final Playlist serviceList = audio.audioService.getPlaylist();
			if (serviceList == null || serviceList.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
			}
			else if (audio.playlist.isSamePlaylist(serviceList)) {
				audio.playlist = serviceList;
				audio.audioService.refresh();
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(serviceList);
			}

			// The list is bound again (scroll restore, auto-play) only after the playlist has been
			// reconciled.
			if (audio.autoPlayPending) {
				audio.updateListAdapter(audio.getListView());
			}
		}

		audio.updateShuffleIcon(audio.getShuffleMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) { audio.bound = false; }
}
