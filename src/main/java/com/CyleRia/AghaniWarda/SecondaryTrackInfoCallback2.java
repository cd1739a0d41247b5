/*
 * Result callback that closes dialog 3, fills the activity's track fields from the item and any
 * fetched info, and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

/** UI result callback. */
final class SecondaryTrackInfoCallback2 implements InfoCallback2
{
    final Audio145628 activity;
    final AudioItem item;

    SecondaryTrackInfoCallback2(Audio145628 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);

        activity.trackInfoTitle = item.getTitle();
        // Example: with info null, artist, album and year become "", and the title still comes
        // from the item.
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
        // The description always comes from the item, whatever the result of the fetch.
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
