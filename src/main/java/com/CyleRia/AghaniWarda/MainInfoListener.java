/*
 * Fills Audio145697's info fields from a track tag, removes dialog 3, sets showingTrackInfo and
 * opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class MainInfoListener implements InfoCallback2 {
    final Audio145697 owner;
    final AudioItem item;
    MainInfoListener(Audio145697 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo tag) {
        owner.removeDialog(3);
        owner.infoTitle = item.getTitle();
        // A null tag blanks artist, album and year. Title and description always come from the
        // item, and infoShoutcast is always cleared.
        if (tag != null) {
            owner.infoArtist = tag.getArtist();
            owner.infoAlbum = tag.getAlbum();
            owner.infoYear = tag.getYear();
        } else {
            owner.infoAlbum = "";
            owner.infoArtist = "";
            owner.infoYear = "";
        }
        owner.infoShoutcast = "";
        owner.infoDescription = item.getDescription();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
