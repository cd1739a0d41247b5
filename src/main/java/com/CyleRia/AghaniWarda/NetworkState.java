/*
 * Static queries about the active network, looked up through the stored application context on
 * every call, so results follow connectivity changes without registering any listener.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network as the audio cache sees it. init(Context) must run first (AudioCacheService does it in
 * onCreate); before that there is no network.
 */
public final class NetworkState {

    /**
     * Volatile because init may run on one thread while queries come from others; the application
     * context is kept rather than the one passed in, so no screen is held.
     */
    private static volatile Context appContext;

    private NetworkState() {
    }

    /** Keeps the application context to reach the ConnectivityManager. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Some network is connected. */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * The connected network is Wi-Fi or Ethernet, on which queued downloads may start. Mobile data is
     * never used for them.
     */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Both tests read the same NetworkInfo object, so the type and the connected state come
        // from one snapshot.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    private static NetworkInfo activeNetwork() {
        Context context = appContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
