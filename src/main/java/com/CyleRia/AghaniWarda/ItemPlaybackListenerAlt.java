/*
 * Forwards metadata loaded for one item to the activity through a static helper; on a load error
 * it stores the url in lastBadHtml for codes -1 and -3 only.
 */
package com.CyleRia.AghaniWarda;

final class ItemPlaybackListenerAlt implements LoadListener {

    final Audio145686 owner;
    final AudioItem item;

    ItemPlaybackListenerAlt(Audio145686 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        // The static helper takes the activity first, and the item captured at construction keeps
        // the metadata paired with the item it was requested for.
        Audio145686.postTrackInfo(owner, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 record the url in lastBadHtml; all other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                owner.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
