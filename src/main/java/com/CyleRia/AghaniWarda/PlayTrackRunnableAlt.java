package com.CyleRia.AghaniWarda;

final class PlayTrackRunnableAlt implements Runnable {

   final Audio145780 activity;
   final AudioItem item;

   PlayTrackRunnableAlt (final Audio145780 iactivity, final AudioItem iitem)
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
