package com.CyleRia.AghaniWarda;

final class CacheEventListener implements LoadListener {
    final Audio145684 activity;
    final AudioItem item;

    CacheEventListener(Audio145684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Passes the loaded metadata on together with item.
     */
    @Override
    public final void onLoaded(TrackMetadata meta) {
        this.activity.postTrackInfo(this.item, meta);
    }

    @Override
    public final void onError(String request, int code) {
        StringBuilder sb = new StringBuilder();
        String string2 = "onError: ";
        sb.append(string2);
        sb.append(code);
        string2 = " for: ";
        sb.append(string2);
        sb.append(request);
        // Only codes -1 and -3 have an effect: each stores the request text in lastBadHtml. Code -1
        // falls through into -3, and every other code is ignored.
        switch (code) {
            default: {
                break;
            }
            case -1: 
            case -3: {
                this.activity.lastBadHtml = request;
            }
        }
    }
}
