/*
 * Stand-in for Google Play Services Ads' com.google.android.gms.ads.AdListener, which is not
 * served to this build. Only the callbacks the app's InterstitialAdListener overrides, with
 * empty bodies as in the library. Nothing in the app loads or shows an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
