/*
 * Runs on a background thread and reads the activity's playlist, cacheService and audioService
 * fields without locking. For each playlist item it clears the downloaded flag when the activity's
 * isNewHtml check fails. On wifi it starts queued downloads. It resets play states left over on
 * other items, and mirrors the service's playing, streaming or paused state onto the current item.
 * onPostExecute then redraws the list on the UI thread if any entry changed.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries for the activity's playlist with network and
 * player state. The result is true when any entry changed.
 */
final class CacheRefreshTask145779 extends AsyncTask {

   /**
    * Must be assigned before execute. doInBackground dereferences it with no null check.
    */
   Audio145779 activity;

   @Override
   protected void onPostExecute (final Object result)
    {
      // The list is redrawn only if the task ran uncancelled and something changed.
      final Boolean dirty = (Boolean)result;
      if (!isCancelled () && (dirty))  {

         final BaseAdapter adapter;
         adapter = (BaseAdapter)(activity . getListAdapter ());
         if (adapter != null)
            adapter . notifyDataSetChanged ();
      }
   }
      //method onPostExecute

   @Override
   protected void onCancelled ()
    {
   }
      //method onCancelled

   @Override
   protected Object doInBackground (final Object[] params)
    {
      boolean dirty = false;
      // With no playlist or no cache service the task does nothing and reports no change.
      if ((activity . playlist != null) && (activity . cacheService != null))  {

         final boolean wifi;
         // Read once per pass, so a network change during the loop takes effect only on the next
         // pass.
         wifi = NetworkState.isWifi ();
         if (activity . audioService != null)  {

            final boolean playing;
            final AudioItem playingItem;
            // When the service plays a different playlist, playingItem is the empty item, so no
            // entry counts as current.
            playing = activity . playlist . isSamePlaylist (activity . audioService . getPlaylist ());
            // Only when the service holds this same playlist can its current item be matched
            // against these rows.
            if (playing)
               playingItem = activity . audioService . getCurrentItem ();
            else
               playingItem = AudioItem . empty ();
            // The loop stops early on cancel, so a cancelled pass may have updated only some
            // entries.
            for (int i = 0, n = activity . playlist . size (); i < n && !isCancelled (); i ++)  {

               final AudioItem item;
               item = activity . playlist . getItem (i);
               if (item == null) continue;
               final String fileName;
               fileName = item . getUri ();
               final boolean isCurrent;
               // When the playlist differs, playingItem is the empty item and this is always
               // false.
               isCurrent = item . isSameAs (playingItem);
               if (activity . cacheService . hasItem (fileName))  {

                  final CacheItem cacheItem;
                  cacheItem = activity . cacheService . getItem (fileName);
                  if (cacheItem . isDownloaded ())  {

                     // a cached entry stays cached only while confirmed by the activity
                     boolean stale = !activity . isNewHtml (fileName);
                     if (stale)  {

                        activity . cacheService . setDownloaded (fileName, false);
                        dirty = true;
                     }
                  }
                  final CacheState state;
                  state = cacheItem . getState ();
                  // A queued entry starts downloading only on wifi, and only when its item is
                  // downloadable and the download is not complete.
                  if (wifi && (state == CacheState . QUEUED))  {

                     // Live streams are skipped even when isCacheable is true, so only finite
                     // remote files are ever requested.
                     if (item . isCacheable ())
                        if (!item . getTrackType () . isLiveStream ())
                           activity . cacheService . requestDownload (item . getUri (), false, false);
                  }
                   else  {

                     // This branch is reached on every non-wifi pass and for every state other
                     // than QUEUED, so play states are reset even while offline.
                     if ((state == CacheState . PLAYING) || (state == CacheState . STREAMING))  {

                        // An entry still marked playing or streaming is reset to STOPPED unless it
                        // is the current item of the playlist the service is playing.
                        if (!playing || !isCurrent)  {

                           activity . cacheService . setStatus (fileName, CacheState . STOPPED);
                           dirty = true;
                        }
                     }
                  }
               }
               // mirror the player's state onto the item it is currently playing
               if (playing && isCurrent)  {

                  if (activity . audioService . isPlaying ())  {

                     if (activity . audioService . isStreaming ())  {

                        activity . cacheService . setStatus (fileName, CacheState . STREAMING);
                        dirty = true;
                     }
                      else  {

                        activity . cacheService . setStatus (fileName, CacheState . PLAYING);
                        dirty = true;
                     }
                  }
                   else 
                     if (activity . audioService . isPaused ())  {

                        activity . cacheService . setStatus (fileName, CacheState . PAUSED);
                        dirty = true;
                     }
                  
               }
            }
         }
          else  {

            // Without the player service only the cached flag is checked. Play states are left
            // unchanged.
            for (int i = 0, n = activity . playlist . size (); i < n && !isCancelled (); i ++)  {

               final AudioItem item;
               item = activity . playlist . getItem (i);
               if (item == null) continue;
               final String fileName;
               fileName = item . getUri ();
               if (activity . cacheService . hasItem (fileName))  {

                  final CacheItem cacheItem;
                  cacheItem = activity . cacheService . getItem (fileName);
                  if (cacheItem . isDownloaded ())  {

                     boolean stale = !activity . isNewHtml (fileName);
                     if (stale)  {

                        activity . cacheService . setDownloaded (fileName, false);
                        dirty = true;
                     }
                  }
               }
            }
         }
      }
      return new Boolean (dirty);
   }
      //method doInBackground

}
