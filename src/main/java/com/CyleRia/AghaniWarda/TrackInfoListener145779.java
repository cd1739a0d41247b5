/*
 * Callback for one AudioItem's tag lookup. It copies the result into the activity's trackInfo
 * fields, then swaps the waiting dialog 3 for dialog 2, which shows them.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoListener145779 implements InfoCallback2 {

   final Audio145779 activity;
   final AudioItem item;

   TrackInfoListener145779 (final Audio145779 iactivity, final AudioItem iitem)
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
      // Title and description come from the item, not from the tags, so they are set whatever info
      // holds.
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
      // Cleared on every call, so a Shoutcast value from an earlier lookup never appears beside
      // these file tags.
      activity . trackInfoShoutcast = "";
      activity . trackInfoDescription = item . getDescription ();
      // Raised just before dialog 2 is requested, after every field it shows has been filled.
      activity . showingTrackInfo = true;
      activity . showDialog (2);
   }
      //method onTrackInfo

}
