package com.CyleRia.AghaniWarda;

final class SecondaryPlayTrackRunnable implements Runnable {

    final Audio145706 player;
    final AudioItem item;

    SecondaryPlayTrackRunnable(Audio145706 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only the item's title and description; artist, album, year and shoutcast are
     * blanked.
     */
    @Override
    public void run() {
        player.removeDialog(3);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
