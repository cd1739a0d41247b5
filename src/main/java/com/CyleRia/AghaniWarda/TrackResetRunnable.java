package com.CyleRia.AghaniWarda;

/** Shows the track info dialog with only the item's own title and description. */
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
        Audio145702.clearMetadataLoadTask(owner);
        // Runs before the fields are assigned here. In TrackInfoCallback8 it runs after the scroll
        // offset is reset.
        Audio145702.clearPendingTrackItem(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        // Every fetched field is blanked, so nothing from an earlier track remains.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio145702.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
