package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// pendingBind is set before the cache file loads and is cleared on disconnect.
		audio.pendingBind = true;
		audio.cacheService.loadCache("Audio145699_cache.dat");
		Audio145699.refreshPlaybackState();
	}

	public void onServiceDisconnected(ComponentName name) {
		// The flag is cleared before the disconnect handling and state refresh run.
		audio.pendingBind = false;
		Audio145699.onCacheDisconnected(audio);
		Audio145699.refreshPlaybackState();
	}

	CacheServiceConnection11(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	private final Audio145699 audio;
}
