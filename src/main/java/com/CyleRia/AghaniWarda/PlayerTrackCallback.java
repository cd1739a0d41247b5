package com.CyleRia.AghaniWarda;

final class PlayerTrackCallback implements LoadListener {
    final Audio145778 activity;
    final AudioItem item;

    PlayerTrackCallback(Audio145778 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata info) {
        activity.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int error) {
        String msg = "onError: " + error + " for: " + url;
        switch (error) {
            // For error codes -3 and -1 the failing url is stored in lastBadHtml. Other codes
            // change nothing.
            case -3:
            case -1: {
                activity.lastBadHtml = url;
                break;
            }
        }
    }
}
