/*
 * Fills Audio145793's track-info fields from the item and the reported metadata, then replaces
 * dialog 3 with dialog 2. Title and description come from the item in every case. When metadata is
 * null, artist, album and year become empty strings instead.
 */
package com.CyleRia.AghaniWarda;

final class AudioItemLoadedCallback implements InfoCallback2 {
    final Audio145793 audioActivity;
    final AudioItem audioItem;

    AudioItemLoadedCallback(Audio145793 activity, AudioItem item)
    {
        audioActivity = activity;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata)
    {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoTitle = audioItem.getTitle();
        if(metadata != null)
        {
            audioActivity.trackInfoArtist = metadata.getArtist();
            audioActivity.trackInfoAlbum = metadata.getAlbum();
            audioActivity.trackInfoYear = metadata.getYear();
        } else
        {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        // The shoutcast field is emptied on both branches, so a value from an earlier track never
        // carries over.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = audioItem.getDescription();
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
