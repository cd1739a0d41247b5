/*
 * Takes track info for one item and fills the activity's trackInfo fields. It removes dialog 3
 * first, then marks track info as showing and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayerTrackInfoCallback implements InfoCallback2 {
    final Audio145778 activity;
    final AudioItem item;

    PlayerTrackInfoCallback(Audio145778 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings. Title and description come
        // from the item in both cases, and shoutcast is cleared.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
