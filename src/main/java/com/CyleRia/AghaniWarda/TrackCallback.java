package com.CyleRia.AghaniWarda;

/** Listener for the result of loading a track's metadata. */
final class TrackCallback implements LoadListener {
    final Audio145702 owner;
    final AudioItem item;

    TrackCallback(Audio145702 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio145702.postTrackInfo(owner, item, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        String logMessage = "onError: " + code + " for: " + message;
        // Only codes -3 and -1 keep the message in lastBadHtml. Other codes are dropped
        // without effect.
        switch (code) {
            case -3:
            case -1:
                owner.lastBadHtml = message;
                break;
            default:
                break;
        }
    }
}
