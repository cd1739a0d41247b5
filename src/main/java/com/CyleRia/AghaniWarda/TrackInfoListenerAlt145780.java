/*
 * Same callback as for Audio145779, here bound to an Audio145780 activity. It fills that
 * activity's trackInfo fields from one item and its tags, and replaces dialog 3 with dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoListenerAlt145780 implements InfoCallback2 {

   final Audio145780 activity;
   final AudioItem item;

   TrackInfoListenerAlt145780 (final Audio145780 iactivity, final AudioItem iitem)
    {
      super ();
      activity = iactivity;
      item = iitem;
   }

   /**
    * Removes dialog 3, fills the info fields from this item and shows dialog 2.
    */
   @Override
   public void onTrackInfo (final TrackInfo info)
    {
      activity . removeDialog (3);
      // The title is taken from the item rather than the tags, so it is present even when info is
      // null.
      activity . trackInfoTitle = item . getTitle ();
      // A null info still shows the dialog, with artist, album and year blank rather than null.
      if (info == null)  {

         activity . trackInfoArtist = "";
         activity . trackInfoAlbum = "";
         activity . trackInfoYear = "";
      }
       else  {

         activity . trackInfoArtist = info . getArtist ();
         activity . trackInfoAlbum = info . getAlbum ();
         activity . trackInfoYear = info . getYear ();
      }
      // Always reset to "", so a stream value left from a previous lookup is not shown with file
      // tags.
      activity . trackInfoShoutcast = "";
      activity . trackInfoDescription = item . getDescription ();
      // Set only after all the fields above have their new values, right before dialog 2 is asked
      // for.
      activity . showingTrackInfo = true;
      activity . showDialog (2);
   }
      //method onTrackInfo

}
