package com.CyleRia.AghaniWarda;

final class AudioItemReadyRunnable
    implements Runnable {
    final Audio145793 audioActivity;
    final AudioItem audioItem;

    AudioItemReadyRunnable(Audio145793 activity, AudioItem item)
    {
        audioActivity = activity;
        audioItem = item;
    }

    /**
     * Shows the same dialog as the metadata callback, but without tags. Only title and description
     * are filled and the rest are empty strings.
     */
    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoTitle = audioItem.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = audioItem.getDescription();
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
