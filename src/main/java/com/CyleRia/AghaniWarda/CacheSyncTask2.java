/*
 * Background pass for Audio145795 that keeps the cache service's records, keyed by item URI, in
 * line with the playlist and the playback service. It returns true when a record's downloaded flag
 * or status changed. Only then does onPostExecute ask the list adapter to redraw. A missing
 * playlist or cache service yields false.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask
{
  /**
   * Set before execute; read without null checks on both the worker thread and the UI thread.
   */
  Audio145795 audio;

  // Updates the cache state of every playlist item; the result tells whether anything changed
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.audio.playlist != null) && (this.audio.cacheService != null))
    {
      // Sampled once at the start, so every item in a pass sees the same network state.
      boolean wifi = NetworkState.isWifi();
      if (this.audio.audioService != null)
      {
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        // isCurrent only counts together with samePlaylist, so its value does not matter when the
        // service holds another playlist.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // Checked before each item; a cancelled pass returns early, and AsyncTask then does not
        // invoke onPostExecute.
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.audio.playlist.getItem(index);
          if (item == null)
            continue;
          String key = item.getUri();
          boolean isCurrent = item.isSameAs(currentItem);
          if (this.audio.cacheService.hasItem(key))
          {
            CacheItem cacheItem = this.audio.cacheService.getItem(key);
            // Available entries become unavailable when isCached is false for the key.
            if ((cacheItem.isDownloaded()) && (!Audio145795.isCached(this.audio, key)))
            {
              this.audio.cacheService.setDownloaded(key, false);
              changed = true;
            }
            CacheState state = cacheItem.getState();
            // On Wi-Fi, queued remote cacheable items are requested again without setting changed.
            if ((wifi) && (state == CacheState.QUEUED))
            {
              if ((item.isCacheable()) && (!item.getTrackType().isLiveStream()))
                this.audio.cacheService.requestDownload(item.getUri(), false, false);
            }
            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
            {
              // For instance, if the service now plays the second entry, a first entry left as
              // STREAMING is reset to STOPPED.
              this.audio.cacheService.setStatus(key, CacheState.STOPPED);
              changed = true;
            }
          }
          // Applies even to a URI the cache does not yet hold. With playback stopped, neither
          // setStatus call fires, so the current entry keeps whatever status it had.
          if ((samePlaylist) && (isCurrent))
          {
            if (this.audio.audioService.isPlaying())
            {
              if (this.audio.audioService.isStreaming())
              {
                this.audio.cacheService.setStatus(key, CacheState.STREAMING);
                changed = true;
              }
              else
              {
                this.audio.cacheService.setStatus(key, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (this.audio.audioService.isPaused())
            {
              this.audio.cacheService.setStatus(key, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      }
      else
      {
        // With no playback service, the pass only clears stale downloaded flags.
        int count = this.audio.playlist.size();
        changed = false;
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.audio.playlist.getItem(index);
          if (item != null)
          {
            String key = item.getUri();
            if ((this.audio.cacheService.hasItem(key)) && (this.audio.cacheService.getItem(key).isDownloaded()) && (!Audio145795.isCached(this.audio, key)))
            {
              this.audio.cacheService.setDownloaded(key, false);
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
    // No redraw happens when the pass changed nothing.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
