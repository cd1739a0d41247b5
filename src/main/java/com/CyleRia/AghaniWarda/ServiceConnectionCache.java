/*
 * Binds the owner to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and calls requestFile with "Audio145785_cache.dat".
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionCache implements ServiceConnection {
        final Audio145785 owner;

        ServiceConnectionCache(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder must be a ServiceBinder whose getService returns an AudioCacheService;
            // otherwise this cast throws ClassCastException.
            owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            owner.cacheServiceBound = true;

            owner.audioCacheService.requestFile("Audio145785_cache.dat");

        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared.
            owner.cacheServiceBound = false;
        }
    }
