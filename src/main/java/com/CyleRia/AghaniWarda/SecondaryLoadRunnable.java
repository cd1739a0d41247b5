package com.CyleRia.AghaniWarda;

/**
 * Opens the info dialog with only title and URL set; all tag fields are blank.
 */
final class SecondaryLoadRunnable implements Runnable {
    final Audio145698 owner;
    final AudioItem item;
    SecondaryLoadRunnable(Audio145698 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void run() {
        // Dialog 3 is removed first, then dialog 2 is shown at the end.
        owner.removeDialog(3);
        Audio145698.resetTrackInfo(owner);
        Audio145698.prepareTrackInfo(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoStats = "";
        owner.trackInfoUrl = item.getUrl();
        Audio145698.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
