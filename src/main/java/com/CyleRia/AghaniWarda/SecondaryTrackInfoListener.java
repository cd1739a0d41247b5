/*
 * On track info, removes dialog 3, fills the player's trackInfo fields, sets showingTrackInfo and
 * opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

/**
 * Callback listener for track info.
 */
final class SecondaryTrackInfoListener implements InfoCallback2 {
    final Audio145706 player;
    final AudioItem item;

    SecondaryTrackInfoListener(Audio145706 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);

        player.trackInfoTitle = item.getTitle();

        // Geant van info
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        }
        // Tut mir leid, keine info
        else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // Shoutcast is blanked whatever info holds, and all fields are set before showDialog(2) is
        // called.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        player.showingTrackInfo = true;

        player.showDialog(2);
    }
}
