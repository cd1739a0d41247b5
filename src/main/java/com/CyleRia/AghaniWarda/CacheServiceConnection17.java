/*
 * Stores the bound AudioCacheService on Audio145712, marks it bound and immediately asks it for
 * the activity's cache file; disconnection only clears the bound flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
	final Audio145712 audio;
	CacheServiceConnection17( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onServiceConnected( ComponentName name, IBinder service ) {
		audio.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
		audio.boundToCacheService = true;
		// The request goes through the field set above, so it must come after the assignment.
		audio.audioCacheService.requestFile( "Audio145712_cache.dat" );
	}
	public final void onServiceDisconnected( ComponentName name ) {
		audio.boundToCacheService = false;
	}
}
