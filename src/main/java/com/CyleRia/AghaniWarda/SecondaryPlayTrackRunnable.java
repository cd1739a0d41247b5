package com.CyleRia.AghaniWarda;

final class SecondaryPlayTrackRunnable implements Runnable {

    final Audio145706 player;
    final AudioItem item;

    SecondaryPlayTrackRunnable(Audio145706 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only the item's title and URL; artist, album, year and shoutcast are
     * blanked.
     */
    @Override
    public void run() {
        player.removeDialog(3);
        Audio145706.access$5000(player);

        Audio145706.access$5300(player);

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        Audio145706.access$4600(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
