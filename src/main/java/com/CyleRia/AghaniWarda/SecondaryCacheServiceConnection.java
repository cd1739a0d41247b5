package com.CyleRia.AghaniWarda;

final class SecondaryCacheServiceConnection implements android.content.ServiceConnection {
	SecondaryCacheServiceConnection(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
		// The binder must be a ServiceBinder; cacheServiceBound is set before the cache file is
		// requested.
		audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.cacheServiceBound = true;
		audio.cacheService.requestFile("Audio145792_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		// On disconnect cacheServiceBound drops, but cacheService keeps its last reference.
		audio.cacheServiceBound = false;
	}

	final Audio145792 audio;
}
