/*
 * Reconciles the cache service's per-item records with the activity's playlist and, if one is
 * bound, the playback service. doInBackground walks the playlist off the UI thread and returns
 * whether any record changed. onPostExecute then refreshes the list adapter only on true. With no
 * playlist or no cache service the pass reports false.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
  /**
   * Must be assigned before execute; doInBackground and onPostExecute dereference it without a
   * null check.
   */
  AudioActivity audio;

  // Updates the cache state of every playlist item; the result tells whether anything changed
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.audio.playlist != null) && (this.audio.cacheService != null))
    {
      // Read once per pass, so a network switch midway does not change how later items are
      // treated.
      boolean mobile = NetworkState.isMobile();
      if (this.audio.audioService != null)
      {
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        // When the playlists differ, isCurrent has no effect: each later use of it is combined
        // with samePlaylist.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // After cancel the loop stops between items, and because a cancelled AsyncTask skips
        // onPostExecute, no refresh follows.
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.audio.playlist.getItem(index);
          if (item == null)
            continue;
          String key = item.getKey();
          boolean isCurrent = item.isSameAs(currentItem);
          if (this.audio.cacheService.contains(key))
          {
            CacheItem cacheItem = this.audio.cacheService.getItem(key);
            // An available entry is marked unavailable when access$3400 is false for its key.
            if ((cacheItem.isAvailable()) && (!AudioActivity.access$3400(this.audio, key)))
            {
              this.audio.cacheService.setAvailable(key, false);
              changed = true;
            }
            CacheState state = cacheItem.getState();
            // On mobile a QUEUED entry ends here and skips the stop check below; dequeueing it
            // leaves changed false.
            if ((mobile) && (state == CacheState.QUEUED))
            {
              if ((item.isCacheable()) && (!item.getLocation().isLocal()))
                this.audio.cacheService.setQueued(item.getKey(), false, false);
            }
            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
            {
              // Example: the service moved from track 3 to track 4, so track 3, still marked
              // PLAYING, becomes STOPPED here.
              this.audio.cacheService.setState(key, CacheState.STOPPED);
              changed = true;
            }
          }
          // Runs even when the key is not yet in the cache. If the service is neither playing nor
          // paused, the current item keeps its earlier state, because the stop branch excludes it.
          if ((samePlaylist) && (isCurrent))
          {
            if (this.audio.audioService.isPlaying())
            {
              if (this.audio.audioService.isStreaming())
              {
                this.audio.cacheService.setState(key, CacheState.STREAMING);
                changed = true;
              }
              else
              {
                this.audio.cacheService.setState(key, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (this.audio.audioService.isPaused())
            {
              this.audio.cacheService.setState(key, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      }
      else
      {
        // With no playback service bound, only availability is checked; play states stay as they
        // were.
        int count = this.audio.playlist.size();
        changed = false;
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.audio.playlist.getItem(index);
          if (item != null)
          {
            String key = item.getKey();
            if ((this.audio.cacheService.contains(key)) && (this.audio.cacheService.getItem(key).isAvailable()) && (!AudioActivity.access$3400(this.audio, key)))
            {
              this.audio.cacheService.setAvailable(key, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.audio.playlist != null)
      {
        AudioCacheService service = this.audio.cacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
