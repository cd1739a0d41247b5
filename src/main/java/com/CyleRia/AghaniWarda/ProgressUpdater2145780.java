/*
 * Moves an Audio145780 screen's seek bar and time label to the service's current position. It then
 * reposts itself on the seek bar one second later for as long as the service reports it is
 * playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdater2145780 implements Runnable {

   final Audio145780 activity;

   ProgressUpdater2145780 (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   /**
    * Polling ends by itself once the service stops playing or is gone.
    */
   @Override
   public void run ()
    {
      // Without a service or a seek bar nothing is updated and no repost happens, so the polling
      // stops.
      if (activity . audioService != null)  {

         if (activity . seekBar != null)  {

            final int position;
            // The position is read once, so the bar and the label show the same value.
            position = activity . audioService . getPosition ();
            // A position of -1 shows 0:00 instead of a formatted time.
            if (position != -1)  {

               activity . seekBar . setProgress (position);
               activity . setCurrentTime (TimeFormatter.format (position));
            }
             else  {

               // The bar is given the -1 position as well; only the label differs from the branch
               // above.
               activity . seekBar . setProgress (position);
               activity . setCurrentTime ("0:00");
            }
            // keep polling once a second while playing
            if (activity . audioService . isPlaying ())
               activity . seekBar . postDelayed (activity . progressUpdater, 1000);
         }
      }
   }
      //method run

}
