/*
 * Stores the bound cache service on the owner, sets serviceWasPlaying and asks the service for the
 * owner's cache file. Disconnecting clears the flag. Both callbacks then call helper methods of
 * Audio145691.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145691CacheConnection implements ServiceConnection {
  final Audio145691 audio;

  Audio145691CacheConnection(Audio145691 owner) {
    audio = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    Object boundService = ((ServiceBinder) service).getService();
    audio.cacheService = ((AudioCacheService) boundService);
    // Here serviceWasPlaying follows the cache connection: it is true after connect and false
    // after disconnect.
    audio.serviceWasPlaying = true;
    audio.cacheService.requestFile("Audio145691_cache.dat");
    Audio145691.access$4800();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    audio.serviceWasPlaying = false;
    // cacheService keeps its reference after a disconnect; only the flag changes.
    Audio145691.access$7800(audio);
    Audio145691.access$4800();
  }
}
