package com.CyleRia.AghaniWarda;

/**
 * Opens the info dialog with only the item's title and description, other fields blank.
 */
final class ItemInfoRetryAlt implements Runnable {

    final Audio145686 owner;
    final AudioItem item;

    ItemInfoRetryAlt(Audio145686 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio145686.clearTrackInfoLoader(owner);
        // The pending item is cleared here before the fields are filled, not after as in the info
        // callback.
        Audio145686.clearPendingTrackItem(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio145686.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
