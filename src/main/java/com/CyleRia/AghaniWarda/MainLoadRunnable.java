package com.CyleRia.AghaniWarda;

/**
 * Opens the info dialog with only title and description; every tag field is blank.
 */
final class MainLoadRunnable implements Runnable {
    final Audio145697 owner;
    final AudioItem item;
    MainLoadRunnable(Audio145697 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void run() {
        // Dialog 3 is removed first, then dialog 2 is shown.
        owner.removeDialog(3);
        owner.infoTitle = item.getTitle();
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.getDescription();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
