/*
 * Turns a track info result into the screen's dialog fields and shows them. It removes dialog 3,
 * takes the title and description from the item, and takes artist, album and year from the info,
 * or empty strings when the info is null. Shoutcast is always blanked. It then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackLoadListener implements InfoCallback2 {
    final Audio145789 audio;
    final AudioItem item;

    TrackLoadListener(Audio145789 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
