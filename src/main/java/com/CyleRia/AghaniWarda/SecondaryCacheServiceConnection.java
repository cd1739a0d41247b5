package com.CyleRia.AghaniWarda;

final class SecondaryCacheServiceConnection implements android.content.ServiceConnection {
	SecondaryCacheServiceConnection(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
		// The binder must be a ServiceBinder; serviceReady is set before the cache file is
		// requested.
		audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.serviceReady = true;
		audio.cacheService.requestFile("Audio145792_cache.dat");
		Audio145792.access$4800();
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		// On disconnect serviceReady drops, but cacheService keeps its last reference.
		audio.serviceReady = false;
		Audio145792.access$7800(audio);
		Audio145792.access$4800();
	}

	final Audio145792 audio;
}
