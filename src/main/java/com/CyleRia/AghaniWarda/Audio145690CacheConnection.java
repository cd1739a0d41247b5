/*
 * Stores the cache service from the binder on the owner, sets cacheServiceBound and asks the
 * service for the owner's cache file right away. Disconnecting clears only the flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145690CacheConnection implements ServiceConnection {
  final Audio145690 audio;

  Audio145690CacheConnection(Audio145690 owner) {
    audio = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // cacheServiceBound is true from connect until disconnect of the cache service.
    audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    audio.cacheServiceBound = true;
    // The request goes through the field assigned just above, so it has to come after that
    // assignment.
    audio.audioCacheService.requestFile("Audio145690_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // audioCacheService keeps its old reference after a disconnect; only the flag records the
    // loss.
    audio.cacheServiceBound = false;
  }
}
