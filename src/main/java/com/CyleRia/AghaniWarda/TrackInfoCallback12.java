/*
 * Fills the owner's track info fields from the item and the TrackInfo that was looked up, then
 * removes dialog 3 and opens dialog 2 with showingTrackInfo set.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback12 implements InfoCallback2 {
    final Audio145776 owner;

    final AudioItem item;

    TrackInfoCallback12(Audio145776 o, AudioItem t) {
      owner = o;
      item = t;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
      owner.removeDialog(3);
      owner.trackInfoTitle = item.getTitle();
      if (result != null) {
        owner.trackInfoArtist = result.getArtist();
        owner.trackInfoAlbum = result.getAlbum();
        owner.trackInfoYear = result.getYear();
      } else {
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
      }
      // The shoutcast field is always emptied on this path.
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.getDescription();
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    }
  }
