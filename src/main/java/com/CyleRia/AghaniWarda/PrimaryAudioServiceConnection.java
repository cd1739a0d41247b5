package com.CyleRia.AghaniWarda;

final class PrimaryAudioServiceConnection implements android.content.ServiceConnection {
	PrimaryAudioServiceConnection(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.serviceConnected = true;
		audio.updatePlaybackUi();
		PlayerState playerState = audio.audioService.getState();
		if (PlayerState.Paused == playerState) {
			audio.startProgressTimer();
		}
		if (null != audio.playlist && null != audio.audioService) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A null or empty service playlist takes ours; when the service holds this same playlist,
			// its instance replaces ours and the adapter's. Another screen's list is left alone.
			if (null == servicePlaylist || servicePlaylist.size() == 0) {
				// The service has no playlist yet: hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
			} else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
				// The service's instance of this playlist wins over ours
				audio.playlist = servicePlaylist;
				audio.audioService.refresh();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			if (audio.autoPlayPending) {
				audio.refreshListAdapter(audio.getListView());
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceConnected = false;
	}

	final Audio145792 audio;
}
