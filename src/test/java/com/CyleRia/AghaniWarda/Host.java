/*
 * Stands in for the system's service handling in tests. audioService registers real service
 * instances as bind targets, and must run before a screen binds. run then drains the queue of
 * started services by calling their handlers directly on the test thread, including any starts
 * those handlers make themselves.
 */
package com.CyleRia.AghaniWarda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Method;
import org.robolectric.Robolectric;

/** The host's part under Robolectric: it binds and runs the services that the screens start. */
final class Host {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private Host() {
    }

    /** Creates the cache and playback services and hands their binders to whoever binds them. */
    static AudioService audioService(Application app) {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // From here on, binding to the cache service's component hands back this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        return service;
    }

    /** Runs what the screens started (playback requests, playlist managers) until nothing is left. */
    static void run(Application app, AudioService service) throws Exception {
        // The looper is idled before each take, so work posted by the last handler can start more
        // services; the loop returns once the queue is empty.
        for (Intent intent; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app).getNextStartedService()) == null) return;
            // A class that is neither AudioService nor an IntentService is removed from the queue
            // and dropped.
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Playback requests all go to the one shared instance, so its state carries from
                // one request to the next.
                service.onStartCommand(intent, 0, 1);
            } else if (IntentService.class.isAssignableFrom(Class.forName(name))) {
                // Playlist managers, the ringtone service: run on this thread, as their worker would.
                Service worker = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                // getDeclaredMethod looks only at the concrete class, so that class must declare
                // its own onHandleIntent; setAccessible lets the protected method be called.
                Method handle = worker.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(worker, intent);
            }
        }
    }
}
