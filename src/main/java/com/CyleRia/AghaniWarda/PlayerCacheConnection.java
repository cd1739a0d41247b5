/*
 * Connects the player to its audio cache service. On connect it stores the service from the
 * binder, marks it bound and asks it for the Audio145619_cache.dat file; on disconnect it only
 * updates the bound flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
	final Audio145619 player;

	   PlayerCacheConnection(Audio145619 audio145619) {
	      this.player = audio145619;
	   }

	   public final void onServiceConnected(ComponentName name, IBinder binder) {
	      this.player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
	      this.player.cacheServiceBound = true;
	      this.player.audioCacheService.requestFile("Audio145619_cache.dat");
	   }

	   public final void onServiceDisconnected(ComponentName name) {
	      // Only the bound flag is cleared. audioCacheService itself is not nulled here.
	      this.player.cacheServiceBound = false;
	   }
}
