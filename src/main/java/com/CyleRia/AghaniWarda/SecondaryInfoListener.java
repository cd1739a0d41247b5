package com.CyleRia.AghaniWarda;

/**
 * Fills the track-info fields from a loaded tag, then dismisses dialog 3 and opens dialog 2.
 */
final class SecondaryInfoListener implements InfoCallback2 {
    final Audio145698 owner;
    final AudioItem item;
    SecondaryInfoListener(Audio145698 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void onInfoLoaded(TrackTag tag) {
        owner.removeDialog(3);
        Audio145698.resetTrackInfo(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null tag leaves artist, album and year as empty strings, never null.
        if (tag != null) {
            owner.trackInfoArtist = tag.getArtist();
            owner.trackInfoAlbum = tag.getAlbum();
            owner.trackInfoYear = tag.getYear();
        } else {
            owner.trackInfoAlbum = "";
            owner.trackInfoArtist = "";
            owner.trackInfoYear = "";
        }
        // This listener never supplies stats, so the field is always blank.
        owner.trackInfoStats = "";
        owner.trackInfoUrl = item.getUrl();
        Audio145698.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        Audio145698.prepareTrackInfo(owner);
        owner.showDialog(2);
    }
}
