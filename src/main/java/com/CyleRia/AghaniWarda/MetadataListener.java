package com.CyleRia.AghaniWarda;

/** Callback for metadata loaded from MediaMetadataRetriever. */
final class MetadataListener implements InfoCallback2 {
    final Audio145616 activity;
    final AudioItem item;

    MetadataListener(Audio145616 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo meta) {
        // Replaces dialog 3 with dialog 2, filled from meta.
        activity.removeDialog(3);

        activity.trackInfoTitle = item.getTitle();

        // A null meta still shows the dialog, with the item's title and description and blank tag
        // fields.
        if (meta != null) {
            activity.trackInfoArtist = meta.getArtist();
            activity.trackInfoAlbum = meta.getAlbum();
            activity.trackInfoYear = meta.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // trackInfoShoutcast is always blanked on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // All fields are assigned before the dialog is prepared and shown.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
