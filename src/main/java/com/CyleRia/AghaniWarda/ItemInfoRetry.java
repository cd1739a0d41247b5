/*
 * Opens dialog 2 for one item without fetched metadata: it removes dialog 3, fills the title and
 * description from the item, blanks artist, album, year and shoutcast, and sets showingTrackInfo.
 */
package com.CyleRia.AghaniWarda;

final class ItemInfoRetry implements Runnable {

    final Audio145685 owner;
    final AudioItem item;

    ItemInfoRetry(Audio145685 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
