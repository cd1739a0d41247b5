/*
 * Forwards loaded metadata to owner.postMetadata with the item captured at construction, and
 * records the message of some load errors.
 */
package com.CyleRia.AghaniWarda;

final class MainItemListener implements LoadListener {
    final Audio145697 owner;
    final AudioItem item;
    MainItemListener(Audio145697 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void onLoaded(TrackMetadata metadata) {
        owner.postMetadata(item, metadata);
    }
    @Override
    public final void onError(String message, int statusCode) {
        String id = "onError: " + statusCode + " for: " + message;
        // Only status codes -1 and -3 store the message in owner.lastBadHtml; other codes leave it
        // unchanged.
        switch (statusCode) {
            case -1:
            case -3:
                owner.lastBadHtml = message;
                break;
        }
    }
}
