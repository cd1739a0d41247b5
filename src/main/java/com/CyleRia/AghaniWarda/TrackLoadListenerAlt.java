package com.CyleRia.AghaniWarda;

/**
 * On success the metadata goes to scheduleTrackInfo for this item. On failure only the html may be
 * kept.
 */
final class TrackLoadListenerAlt implements LoadListener {

   final Audio145780 activity;
   final AudioItem item;

   TrackLoadListenerAlt (final Audio145780 iactivity, final AudioItem iitem)
    {
      super ();
      activity = iactivity;
      item = iitem;
   }

   @Override
   public void onLoaded (final TrackMetadata metadata)
    {
      activity . scheduleTrackInfo (item, metadata);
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
            activity . lastBadHtml = html;
            break;
      }
   }
      //method onError

}
