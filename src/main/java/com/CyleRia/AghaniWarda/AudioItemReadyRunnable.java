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
     * Shows the same dialog as the metadata callback, but without tags. Only title and file name
     * are filled and the rest are empty strings. clearTrackInfo runs before the fields are set.
     */
    @Override
    public final void run()
    {
        audioActivity.removeDialog(3);
        Audio145793.hideLoading(audioActivity);
        Audio145793.clearTrackInfo(audioActivity);
        audioActivity.trackInfoTitle = audioItem.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoFileName = audioItem.getFileName();
        Audio145793.updateStatus(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
