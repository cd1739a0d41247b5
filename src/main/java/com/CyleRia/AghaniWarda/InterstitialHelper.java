/*
 * Holds the ad as a plain Object and gives the listener three hooks, all empty, so calling them
 * changes nothing.
 */
package com.CyleRia.AghaniWarda;

/**
 * The interstitial ad InterstitialAdListener reports on. Nothing in the app loads or shows an ad,
 * so there is never an ad here and the callbacks have nothing to act on.
 */
class InterstitialHelper {
    /** The loaded ad; the listener drops it after a failed load and on every close. */
    Object interstitialAd;

    void onLoadFinished() {
    }

    void onLoadFailed() {
    }

    void onAdDismissed() {
    }
}
