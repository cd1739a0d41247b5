package com.CyleRia.AghaniWarda;

/**
 * Fills the track-info fields and shows dialog 2. A null result leaves artist, album and year
 * empty rather than null.
 */
final class PlayerTrackInfoCallback implements InfoCallback2 {
    final Audio145778 activity;
    final AudioItem item;

    PlayerTrackInfoCallback(Audio145778 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio145778.clearTrackInfoViews(activity);
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always blanked on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getInfoUrl();
        Audio145778.refreshListView(activity);
        activity.showingTrackInfo = true;
        // The metadata task is cleared before the dialog opens.
        Audio145778.clearMetadataTask(activity);
        activity.showDialog(2);
    }
}
