/*
 * Runs once track metadata has loaded: it closes dialog 3, passes the item and metadata to
 * setTrackInfo, and marks track info as showing before opening dialog 2.
 */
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
    * Shows dialog 2 with the loaded metadata.
    */
   @Override
   public void run ()
    {
      activity . removeDialog (3);
      activity . setTrackInfo (item, metadata);
      activity . showingTrackInfo = true;
      activity . showDialog (2);
   }
      //method run

}
