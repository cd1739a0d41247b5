/*
 * Opens dialog 2 for an item before any metadata exists. The title and URL come from the item,
 * while artist, album, year and shoutcast are blanked.
 */
package com.CyleRia.AghaniWarda;

final class PrepareTrackRunnable implements Runnable
{
    final Audio145627 activity;
    final AudioItem item;

    PrepareTrackRunnable(Audio145627 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The stored info and the views are cleared first, so nothing from a previous track
        // survives into the new dialog.
        Audio145627.clearTrackInfo(activity);
        Audio145627.resetTrackViews(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        // Called only after every field is assigned, so the refresh sees the new values.
        Audio145627.refreshTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
