/*
 * Runs in the background over the owner's playlist, aligns each entry's record in the cache
 * service with file, network and player state, and returns whether anything changed. With no
 * playback service it only unmarks downloads that isTrackCached reports missing. With a playback
 * service it also requests downloads of queued entries on Wi-Fi and resets stale playing or
 * streaming marks. It also marks the current item as playing, streaming or paused. onPostExecute
 * gets the result on the UI thread and refreshes the list adapter when something changed.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with network and playback state.
final class Audio145690CacheStateTask extends AsyncTask<Object, Object, Object> {
  /**
   * Must be assigned before the task runs, since doInBackground dereferences it without a null
   * check.
   */
  Audio145690 audio;

  @Override
  protected final Object doInBackground(Object[] params) {
    int i;
    int j;
    boolean changed = false;
    // With no playlist or no cache service, no entry is checked and the task reports no change.
    if ((audio.playlist == null) || (audio.audioCacheService == null)) {
      if (audio.playlist != null) {
        AudioCacheService service = audio.audioCacheService;
      }
    } else {
      boolean isWifi = NetworkState.isWifi();
      if (audio.audioService == null) {
        j = audio.playlist.size();
        // isCancelled is tested before each item, so a cancel stops the walk early; changes
        // already made remain.
        for (int i1 = 0; (!isCancelled()) && (i1 < j); i1++) {
          AudioItem item = audio.playlist.getItem(i1);
          if (item != null) {
            String uri = item.getUri();
            if (audio.audioCacheService.hasItem(uri)) {
              CacheItem cacheItem = audio.audioCacheService.getItem(uri);
              // A downloaded entry is unmarked when isTrackCached returns false for its URL.
              if ((cacheItem.isDownloaded()) && (!audio.isTrackCached(uri))) {
                changed = true;
                audio.audioCacheService.setDownloaded(uri, false);
              }
            }
          }
        }
      } else {
        // When the service plays another playlist, isSameItem does not matter, because every use
        // of it below also requires isCurrentPlaylist.
        boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        AudioItem nowPlaying = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

        i = audio.playlist.size();
        for (int k = 0; ; k++) {
          if ((isCancelled()) || (k >= i)) {
            break;
          }

          AudioItem item = audio.playlist.getItem(k);
          if (item != null) {
            String uri = item.getUri();
            boolean isSameItem = item.isSameAs(nowPlaying);

            if (audio.audioCacheService.hasItem(uri)) {
              CacheItem cacheItem = audio.audioCacheService.getItem(uri);
              if ((cacheItem.isDownloaded()) && (!audio.isTrackCached(uri))) {
                changed = true;
                audio.audioCacheService.setDownloaded(uri, false);
              }
              CacheState cacheState = cacheItem.getState();
              // A QUEUED entry gets a download request only on Wi-Fi, and only if the item is
              // cacheable and not a live stream.
              if ((isWifi) && (cacheState == CacheState.QUEUED)) {
                if ((item.isCacheable()) && (!item.getTrackType().isLiveStream())) {
                  audio.audioCacheService.requestDownload(item.getUri(), false, false);
                }
              } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                // A PLAYING or STREAMING mark on anything other than the item now playing from
                // this playlist is reset to STOPPED.
                if ((!isCurrentPlaylist) || (!isSameItem)) {
                  changed = true;
                  audio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                }
              }
            }

            // This runs after the stale-mark reset, so the current item ends up marked by the live
            // player state. If the player is neither playing nor paused, its mark is left as it
            // was.
            if (isCurrentPlaylist) {
              if (isSameItem) {
                if (audio.audioService.isPlaying()) {
                  changed = true;
                  if (audio.audioService.isStreaming())
                    audio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                  else
                    audio.audioCacheService.setStatus(uri, CacheState.PLAYING);

                } else if (audio.audioService.isPaused()) {
                  changed = true;
                  audio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                }
              }
            }
          }
        }
      }
    }

    // The boolean is boxed to a Boolean here, and onPostExecute casts it back.
    return changed;
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    // A run with no change leaves the list untouched; otherwise notifyDataSetChanged makes the
    // adapter redraw the new cache states.
    if (!isCancelled() && ((Boolean) result)){
        BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
    }
  }
}
