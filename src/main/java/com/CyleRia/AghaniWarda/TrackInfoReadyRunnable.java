/*
 * Fills the screen's track info from the item alone, with no fetched metadata. It removes dialog
 * 3, takes the title and description from the item and blanks artist, album, year and shoutcast,
 * then sets showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoReadyRunnable implements Runnable {
    final Audio145787 audio;
    final AudioItem item;

    TrackInfoReadyRunnable(Audio145787 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
