package com.CyleRia.AghaniWarda;

/** Listener for track loading events. */
final class TrackLoadListener2 implements LoadListener {
    final Audio145616 activity;
    final AudioItem item;

    TrackLoadListener2(Audio145616 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Hands the result to the activity's showTrackInfo with the item this listener was built for.
     */
    public final void onLoaded(TrackMetadata info) {
        activity.showTrackInfo(item, info);
    }

    public final void onError(String html, int error) {
        String msg = "onError: " + error + " for: " + html;

        switch (error) {
            // Only errors -1 and -3 keep the html; other codes are ignored.
            case -1:
            case -3:
                activity.lastBadHtml = html;
                break;
        }
    }
}
