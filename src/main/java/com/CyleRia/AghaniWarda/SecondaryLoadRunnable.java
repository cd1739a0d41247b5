/*
 * Besides closing dialog 3 and opening dialog 2, it clears trackInfoTask and pendingTrackItem and
 * resets scrollY to 0. This leaves the same state that SecondaryInfoListener leaves after a null
 * tag.
 */
package com.CyleRia.AghaniWarda;

/**
 * Opens the info dialog with only title and description set; all tag fields are blank.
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
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoStats = "";
        owner.trackInfoDescription = item.getDescription();
        owner.scrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
