/*
 * Connects Audio145780 to the audio cache service. It stores the service on the activity, sets a
 * bound flag, and, once connected, has the service load this activity's cache file.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7145780 implements ServiceConnection {

   final Audio145780 activity;

   CacheServiceConnection7145780 (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Sets cacheServiceBound as soon as the cache service binds, and asks it for this activity's
    * cache file.
    */
   @Override
   public void onServiceConnected (final ComponentName name, final IBinder service)
    {
      // The cast assumes the binder is a ServiceBinder; any other binder throws ClassCastException
      // here.
      activity . cacheService = (AudioCacheService)((ServiceBinder)(service)) . getService ();
      activity . cacheServiceBound = true;
      activity . cacheService . requestFile ("Audio145780_cache.dat");
   }
      //method onServiceConnected

   @Override
   public void onServiceDisconnected (final ComponentName name)
    {
      // Only the flag is cleared. cacheService keeps its last reference, so this flag is the only
      // sign the connection was lost.
      activity . cacheServiceBound = false;
   }
      //method onServiceDisconnected

}
