package com.CyleRia.AghaniWarda;

import android.graphics.drawable.Drawable;

/** Loads the requested drawable and hands it to the request's callback, if there is one. */
final class ArtworkLoadRunnable implements Runnable {
    final ArtworkLoader loader;
    final ArtworkRequest request;

    ArtworkLoadRunnable(ArtworkLoader loader, ArtworkRequest request) {
        this.loader = loader;
        this.request = request;
    }

    public final void run() {
        // Without a callback the cache lookup is skipped entirely.
        if (request.callback != null) {
            Drawable drawable = loader.owner.cache.load(request.path);
            // A failed load yields null, and the callback is then never called.
            if (drawable != null) {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
