package com.CyleRia.AghaniWarda;

/** Shows the track info dialog with only the item's own title and comment. */
final class TrackResetRunnable implements Runnable {
    final Audio145702 owner;
    final AudioItem item;

    TrackResetRunnable(Audio145702 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio145702.clearTrackMetadata(owner);
        // Runs before the fields are assigned here. In TrackInfoCallback8 it runs after the views
        // are refreshed.
        owner.resetTrackInfo();
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        // Every fetched field is blanked, so nothing from an earlier track remains.
        owner.trackInfoShoutcast = "";
        owner.trackInfoComment = item.getComment();
        Audio145702.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
