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
		Audio145792.access$4000();
		PlayerState playerState = audio.audioService.getState();
		if (PlayerState.Paused == playerState) {
			Audio145792.access$6800(audio);
		}
		if (null != audio.playlist && null != audio.audioService) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A null or empty service playlist takes ours; a differing one replaces ours and the
			// adapter's, so the service's list wins.
			if (null == servicePlaylist || servicePlaylist.size() == 0) {
				// The service has no playlist yet: hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService.setPlayMode(Audio145792.access$4800());
			} else if (audio.playlist.differsFrom(servicePlaylist)) {
				// The service's playlist wins over ours
				audio.playlist = servicePlaylist;
				audio.audioService.refreshPlaylist();
				audio.audioService.setPlayMode(Audio145792.access$4800());
				Audio145792.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Audio145792.access$4800();
			if (audio.needsListRefresh) {
				Audio145792.access$7600(audio);
				Audio145792.access$7700(audio);
			}
		}
		Audio145792.access$7100(audio);
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceConnected = false;
	}

	final Audio145792 audio;
}
