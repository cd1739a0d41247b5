/*
 * Connects the owner to the audio cache service. On connect it stores the service in cacheService,
 * sets cacheServiceBound and requests "Audio145786_cache.dat". On disconnect it clears the flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionLegacyCache implements ServiceConnection {
        final Audio145786 owner;

        ServiceConnectionLegacyCache(final Audio145786 owner) { this.owner = owner; }

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            owner.cacheServiceBound = true;

            owner.cacheService.requestFile("Audio145786_cache.dat");

        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // cacheService keeps its last reference here; only cacheServiceBound shows the
            // connection is gone.
            owner.cacheServiceBound = false;
        }
    }
