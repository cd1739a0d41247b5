package com.CyleRia.AghaniWarda;

final class SecondaryPrepareTrackRunnable implements Runnable
{
    final Audio145628 activity;
    final AudioItem item;

    SecondaryPrepareTrackRunnable(Audio145628 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Opens dialog 2 showing just the item's title and URL, with all other track fields empty.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio145628.clearTrackInfo(activity);
        Audio145628.resetTrackViews(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio145628.refreshTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
