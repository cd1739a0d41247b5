package com.CyleRia.AghaniWarda;

final class ItemInfoCallback implements InfoCallback2 {

    final Audio145685 owner;
    final AudioItem item;

    ItemInfoCallback(Audio145685 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown with this item's details.
        owner.removeDialog(3);
        owner.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank and only title and
        // description filled.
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
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
