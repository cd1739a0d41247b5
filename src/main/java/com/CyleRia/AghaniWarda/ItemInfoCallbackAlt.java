package com.CyleRia.AghaniWarda;

final class ItemInfoCallbackAlt implements InfoCallback2 {

    final Audio145686 owner;
    final AudioItem item;

    ItemInfoCallbackAlt(Audio145686 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onInfo(TrackDetails info) {
        // Dialog 3 is removed before dialog 2 is shown with this item's details.
        owner.removeDialog(3);
        owner.resetTrackInfo();
        owner.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank and only title and
        // url filled.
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
        owner.trackInfoUrl = item.getUrl();
        owner.updateTrackUi();
        owner.showingTrackInfo = true;
        owner.clearTrackInfo();
        owner.showDialog(2);
    }
}
