/*
 * Static fields, so this state outlives the screen and can be read by whatever code runs when the
 * ad closes.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;

/**
 * What an interstitial ad interrupted, for InterstitialAdListener to pick up when the ad closes:
 * the screen that showed it, whether it paused playback, and the track waiting to play.
 */
class InterstitialHelperBase {
    static Context pendingContext;
    static boolean pausedForAd;
    static AudioItem pendingAudioItem;
    static boolean resumeRequested;

    /** The ad no longer holds playback. */
    static void restoreAfterAd(Context context) {
        // Clears only the pause flag; pendingContext, pendingAudioItem and resumeRequested keep
        // their values for the caller.
        pausedForAd = false;
    }
}
