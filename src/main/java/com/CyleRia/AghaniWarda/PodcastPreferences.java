package com.CyleRia.AghaniWarda;

import android.content.Context;

/** Settings the screens read when they start. */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /** How stream items are played. Every screen streams them; there is no setting to change it. */
    public static StreamType getStreamType(Context context) {
        return StreamType.STREAM;
    }
}
