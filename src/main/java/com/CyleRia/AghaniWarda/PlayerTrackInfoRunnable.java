/*
 * Removes dialog 3 and opens dialog 2 for an item using only its title and description. It first
 * sets showingTrackInfo.
 */
package com.CyleRia.AghaniWarda;

final class PlayerTrackInfoRunnable implements Runnable {
    final Audio145778 activity;
    final AudioItem item;

    PlayerTrackInfoRunnable(Audio145778 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are cleared because these activity fields would
        // otherwise keep an earlier track's values.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
