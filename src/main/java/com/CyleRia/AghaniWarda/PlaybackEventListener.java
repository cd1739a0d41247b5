/*
 * Receives the outcome of loading a track's info. A successful load passes the item and its
 * metadata to postTrackInfo. An error with code -1 or -3 stores the url in lastBadHtml, and other
 * codes change nothing.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackEventListener implements LoadListener {
    final Audio145789 audio;
    final AudioItem item;

    PlaybackEventListener(Audio145789 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onLoaded(TrackMetadata info) {
        this.audio.postTrackInfo(this.item, info);
    }

    public final void onError(String url, int code) {
        String message = "onError: " + code + " for: " + url;
        // Only codes -1 and -3 record the url in lastBadHtml; every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                this.audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
