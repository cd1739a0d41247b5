package com.CyleRia.AghaniWarda;

final class PlayTrackAfterLoadRunnable implements Runnable {

   final Audio145780 activity;
   final AudioItem item;
   final TrackMetadata metadata;

   PlayTrackAfterLoadRunnable (final Audio145780 iactivity, final AudioItem iitem, final TrackMetadata imetadata)
    {
      super ();
      activity = iactivity;
      item = iitem;
      metadata = imetadata;
   }

   /**
    * Shows dialog 2 with the loaded metadata first, then starts fetching more info for the item's
    * file.
    */
   @Override
   public void run ()
    {
      activity . removeDialog (3);
      activity . applyTrackMetadata (item, metadata);
      activity . refreshInfoViews ();
      activity . showingTrackInfo = true;
      activity . showDialog (2);
      activity . startInfoFetch (item . getFileName ());
   }
      //method run

}
