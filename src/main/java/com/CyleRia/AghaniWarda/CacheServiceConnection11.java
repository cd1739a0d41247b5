/*
 * Takes the service object out of the binder, which must be a ServiceBinder or the cast fails. It
 * stores the service on audio, marks it connected and requests the Audio145699_cache.dat file from
 * it. A disconnect clears only the flag, so cacheService keeps its reference.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// cacheServiceConnected is set before the cache file loads and is cleared on disconnect.
		audio.cacheServiceConnected = true;
		audio.cacheService.requestFile("Audio145699_cache.dat");
	}

	public void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceConnected = false;
	}

	CacheServiceConnection11(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	private final Audio145699 audio;
}
