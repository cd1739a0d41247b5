/*
 * Forwards loaded metadata to owner.postLoadedItem with the item captured at construction, and
 * records the message of some load errors.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryItemListener implements LoadListener {
    final Audio145698 owner;
    final AudioItem item;
    SecondaryItemListener(Audio145698 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void onLoaded(TrackMetadata metadata) {
        owner.postLoadedItem(item, metadata);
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
