package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links this screen to the playback service and reconciles playlists once bound.
 */
final class PlaybackServiceConnection4 implements ServiceConnection {
	final Audio145629 audio;

	PlaybackServiceConnection4(final Audio145629 m) { audio = m; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The binder is cast to ServiceBinder and the result to AudioService.
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.bound = true;
		audio.updateSeekBar();
		Audio145629.access$4000();
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio145629.access$6800(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			final Playlist serviceList = audio.audioService.getPlaylist();
			// An empty service adopts this playlist; a service already playing the same source
			// hands its own list over, so screen, adapter and service share one object.
			if (serviceList == null || serviceList.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.applySettings(Audio145629.access$4800());
			}
			else if (audio.playlist.hasSameSource(serviceList)) {
				audio.playlist = serviceList;
				audio.audioService.refresh();
				audio.audioService.applySettings(Audio145629.access$4800());
				Audio145629.access$4800();
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(serviceList);
			}

			Audio145629.access$4800();

			// Scroll restore runs only after the playlist has been reconciled.
			if (audio.pendingScrollRestore) {
				Audio145629.access$7600(audio);
				Audio145629.access$7700(audio);
			}
		}

		Audio145629.access$7100(audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) { audio.bound = false; }
}
