/*
 * Closes dialog 3, copies the received track info and the item's own text into the player's
 * trackInfo fields, then opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

/**
 * Callback listener for track info.
 */
final class PlayerTrackInfoListener implements InfoCallback2 {
    final Audio145704 player;
    final AudioItem item;

    PlayerTrackInfoListener(Audio145704 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);

        player.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year; the title and description always come from
        // the item, and shoutcast is always blank.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Every trackInfo field is assigned before showDialog(2) is called, so dialog 2 can read
        // them.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
