/*
 * Keeps Audio145688's cache service reference and bound flag in step with the binding.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
	
	private final Audio145688 audio;

	CacheServiceConnection9(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		audio.cacheServiceBound = true;
		// The request is made as soon as the service is bound, using a fixed file name.
		audio.audioCacheService.requestFile("Audio145688_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
	}
	
}
