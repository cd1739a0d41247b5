/*
 * Tracks the owner's binding to the audio cache service. On connect it stores the service, sets
 * serviceBound and passes the fixed cache file name to i. On disconnect it clears serviceBound and
 * then calls clearServiceResources.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
	final Audio145775 owner;

	CacheServiceConnection18 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected (ComponentName name, IBinder service) {
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).a();
		// serviceBound is set before i runs, so the owner reads as bound during that call.
		owner.serviceBound = true;
		owner.audioCacheService.i ("Audio145775_cache.dat");
		Audio145775.getPlaybackSettings();
	}

	@Override
	public final void onServiceDisconnected (ComponentName name) {
		owner.serviceBound = false;
		owner.clearServiceResources();
		Audio145775.getPlaybackSettings();
	}
}
