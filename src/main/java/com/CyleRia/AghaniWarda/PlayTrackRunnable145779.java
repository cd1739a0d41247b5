/*
 * Fills the activity's track-info fields for one item and opens the info dialog; as a Runnable it
 * runs wherever it is posted, which must be the UI thread because it shows a dialog.
 */
package com.CyleRia.AghaniWarda;

final class PlayTrackRunnable145779 implements Runnable {

   final Audio145779 activity;
   final AudioItem item;

   PlayTrackRunnable145779 (final Audio145779 iactivity, final AudioItem iitem)
    {
      super ();
      activity = iactivity;
      item = iitem;
   }

   /**
    * Shows dialog 2 with only this item's title and description. The other fields are blanked so no values
    * from an earlier track remain.
    */
   @Override
   public void run ()
    {
      // removeDialog rather than dismiss, so dialog 3 is built from scratch the next time it is
      // shown.
      activity . removeDialog (3);
      activity . trackInfoTitle = item . getTitle ();
      activity . trackInfoArtist = "";
      activity . trackInfoAlbum = "";
      activity . trackInfoYear = "";
      activity . trackInfoShoutcast = "";
      activity . trackInfoDescription = item . getDescription ();
      activity . showingTrackInfo = true;
      activity . showDialog (2);
   }
      //method run

}
