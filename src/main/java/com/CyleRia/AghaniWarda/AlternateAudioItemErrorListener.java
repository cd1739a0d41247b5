package com.CyleRia.AghaniWarda;

final class AlternateAudioItemErrorListener implements LoadListener {
    final Audio145794 audioActivity;
    final AudioItem audioItem;

    AlternateAudioItemErrorListener(Audio145794 activity, AudioItem item)
    {
        audioActivity = activity;
        audioItem = item;
    }

    /**
     * Passes the resolved source unchanged to showTrackMetadata.
     */
    @Override
    public final void onLoaded(TrackMetadata source)
    {
        audioActivity.showTrackMetadata(audioItem, source);
    }

    @Override
    public final void onError(String sourceUrl, int errorType)
    {
        String errorMsg = "onError: " + errorType + " for: " + sourceUrl;
        // Only codes -3 and -1 are recorded, by storing the failing URL in lastBadHtml. Every
        // other code is ignored.
        switch(errorType)
        {
        default:
            break;

        case -3:
        case -1:
            audioActivity.lastBadHtml = sourceUrl;
            break;
        }
    }
}
