/*
 * Receives the outcome of loading one AudioItem's stream metadata and reports it to the
 * Audio145779 activity that started the load.
 */
package com.CyleRia.AghaniWarda;

/**
 * On success the metadata goes to loadTrackInfo for this item. On failure only the html may be
 * kept.
 */
final class TrackLoadListener145779 implements LoadListener {

   final Audio145779 activity;
   final AudioItem item;

   TrackLoadListener145779 (final Audio145779 iactivity, final AudioItem iitem)
    {
      super ();
      activity = iactivity;
      item = iitem;
   }

   @Override
   public void onLoaded (final TrackMetadata metadata)
    {
      // The metadata is passed on unchanged, paired with the item this listener was built for.
      activity . loadTrackInfo (item, metadata);
   }
      //method onLoaded

   @Override
   public void onError (final String html, final int errorCode)
    {
      final String message = "onError: " + errorCode + " for: " + html;
      switch (errorCode)  {

         // Only codes -3 and -1 store the html in lastBadHtml. Other codes are ignored.
         case -3: 
         case -1: 
            // Each matching error overwrites the field, so it holds only the html from the most
            // recent one.
            activity . lastBadHtml = html;
            break;
      }
   }
      //method onError

}
