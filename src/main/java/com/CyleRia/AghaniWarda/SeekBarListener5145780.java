/*
 * Turns user drags on an Audio145780 seek bar into service seeks and time-label updates. The
 * start-tracking and stop-tracking callbacks do nothing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener5145780 implements SeekBar.OnSeekBarChangeListener {

   final Audio145780 activity;

   SeekBarListener5145780 (final Audio145780 iactivity)
    {
      super ();
      activity = iactivity;
   }

   @Override
   public void onProgressChanged (final SeekBar seekBar, final int progress, final boolean fromUser)
    {
      // Only user drags act, so setProgress calls from the progress updater never seek.
      if (fromUser && activity . audioService != null)  {

         // The time label follows the thumb even when no seek is sent.
         if (activity . isPlayingPlaylist ())
            activity . audioService . seekTo (progress);
         // progress uses the same units as getPosition, since the progress updater fills the bar
         // from it, and here it goes back to seekTo and TimeFormatter.
         activity . setCurrentTime (TimeFormatter.format (progress));
      }
   }
      //method onProgressChanged

   @Override
   public void onStartTrackingTouch (final SeekBar seekBar)
    {
   }
      //method onStartTrackingTouch

   @Override
   public void onStopTrackingTouch (final SeekBar seekBar)
    {
   }
      //method onStopTrackingTouch

}
