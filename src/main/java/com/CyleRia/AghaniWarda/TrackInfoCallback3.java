/*
 * Result callback that closes dialog 3, clears and refills the activity's track fields from the
 * item and any fetched info, refreshes the views and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

/** UI result callback. */
final class TrackInfoCallback3 implements InfoListener
{
    final Audio145627 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio145627 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        activity.removeDialog(3);
        Audio145627.clearTrackInfo(activity);

        activity.trackInfoTitle = item.getTitle();
        // With info null, artist, album and year become empty strings, while the title and URL
        // still come from the item.
        if(info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        // Views are refreshed after every field is set, and resetTrackViews then runs after
        // showingTrackInfo is raised and before dialog 2 is shown.
        Audio145627.refreshTrackViews(activity);
        activity.showingTrackInfo = true;
        Audio145627.resetTrackViews(activity);
        activity.showDialog(2);
    }
}
