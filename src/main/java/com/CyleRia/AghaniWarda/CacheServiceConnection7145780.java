package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

   final Audio145780 activity;

   CacheServiceConnection7 (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Marks the player ready as soon as the cache service binds, and asks it for this activity's
    * cache file.
    */
   @Override
   public void onServiceConnected (final ComponentName name, final IBinder service)
    {
      activity . cacheService = (AudioCacheService)((ServiceBinder)(service)) . getService ();
      activity . playerReady = true;
      activity . cacheService . requestFile ("Audio145780_cache.dat");
      Audio145780 . getListPosition ();
   }
      //method onServiceConnected

   @Override
   public void onServiceDisconnected (final ComponentName name)
    {
      // A disconnect also stops the progress updates.
      activity . playerReady = false;
      activity . stopProgressUpdates ();
      Audio145780 . getListPosition ();
   }
      //method onServiceDisconnected

}
