/*
 * Forwards loaded metadata, together with the item given at construction, to the player's
 * showLoadedTrack.
 */
package com.CyleRia.AghaniWarda;

/**
 * Callback listener for track info
 */
final class TrackLoadListener5 implements LoadListener {
    final Audio145706 player;
    final AudioItem item;

    TrackLoadListener5(Audio145706 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackMetadata metadata) {
        player.showLoadedTrack(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 record the failing url in lastBadHtml; any other code leaves the
        // player unchanged.
        switch(errorCode) {
            case -3:
            case -1:
                player.lastBadHtml = url;
                break;
        }
    }
}
