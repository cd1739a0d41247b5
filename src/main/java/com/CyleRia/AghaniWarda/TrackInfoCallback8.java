package com.CyleRia.AghaniWarda;

/** Track info load callback implementation. */
final class TrackInfoCallback8 implements InfoCallback2 {
    final Audio145702 owner;
    final AudioItem item;

    TrackInfoCallback8(Audio145702 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Loading dialog 3 is closed and earlier metadata cleared before the new fields are
        // written.
        owner.removeDialog(3);
        Audio145702.clearMetadataLoadTask(owner);

        owner.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog with artist, album and year blanked. The title and
        // description always come from the item.
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        Audio145702.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio145702.clearPendingTrackItem(owner);
        owner.showDialog(2);
    }
}
