/*
 * Passes interstitial ad events to InterstitialHelper and, when an ad closes, resumes playback
 * that was held for it. A successful load and a failed load both end the loading phase; a failure
 * also drops the ad and reports the failure. On close the ad is dropped. If a context was saved
 * and playback was paused for the ad, the state is restored, and then either the pending item is
 * sent to AudioService with a play-if-paused action or the resume request is cleared.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialHelper helper;

    InterstitialAdListener(InterstitialHelper interstitialHelper) {
        this.helper = interstitialHelper;
    }

    public final void onAdLoaded() {
        this.helper.onLoadFinished();
    }

    public final void onAdFailedToLoad(int errorCode) {
        String message = "onAdFailedToLoad " + errorCode;
        this.helper.onLoadFinished();
        this.helper.interstitialAd = null;
        this.helper.onLoadFailed();
    }

    public final void onAdClosed() {
        Context context;
        this.helper.interstitialAd = null;
        context = InterstitialHelperBase.pendingContext;
        if (context != null) {
            if (InterstitialHelperBase.pausedForAd) {
                InterstitialHelperBase.restoreAfterAd(context);
                // Resume the track that was waiting for the ad to close
                if (InterstitialHelperBase.pendingAudioItem != null) {
                    Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                    context.startService(intent);
                    InterstitialHelperBase.pendingAudioItem = null;
                } else {
                    InterstitialHelperBase.resumeRequested = false;
                }
            }
        }
        // pendingContext is cleared on every close, so a later close cannot act on an old context.
        InterstitialHelperBase.pendingContext = null;
        this.helper.onAdDismissed();
    }
}
