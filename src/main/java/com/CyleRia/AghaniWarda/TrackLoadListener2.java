package com.CyleRia.AghaniWarda;

/** Listener for track loading events. */
final class TrackLoadListener2 implements TrackInfoListener {
    final Audio145616 activity;
    final AudioItem item;

    TrackLoadListener2(Audio145616 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Delegates to the activity's static handler with the item this listener was built for.
     */
    public final void onTrackInfo(TrackMetadata info) {
        Audio145616.onTrackInfoLoaded(activity, item, info);
    }

    public final void onError(String html, int error) {
        String msg = "onError: " + error + " for: " + html;

        switch (error) {
            // Only errors -1 and -3 keep the html; other codes are ignored.
            case -1:
            case -3:
                activity.lastMetadataHtml = html;
                break;
        }
    }
}
