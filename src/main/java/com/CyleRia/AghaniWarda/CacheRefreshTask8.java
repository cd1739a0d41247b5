package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cached flags and statuses for each playlist item in the background. Returns true only
 * if something was written, so the list redraws only then.
 */
final class CacheRefreshTask8 extends AsyncTask {
    /**
     * Must be set before execute, because doInBackground dereferences it without a null check.
     */
    Audio145776 owner;

    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object[] params) {
      boolean cachedState = false;
      // Without a playlist or cache service, nothing is examined and false is returned.
      if (owner.playlist != null && owner.audioCacheService != null) { 
        // The network flag is read once, so every item in one pass sees the same value.
        boolean allowDownloads = NetworkState.isWifi();
        if ((null != owner.audioService)) {
          boolean isPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
          // isCurrent is only used together with isPlaylist, so its value does not matter when the
          // service holds another playlist.
          AudioItem currentItem = isPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();

          int playlistCount = owner.playlist.size();
          // Cancellation is checked before each item so a cancelled pass stops early. Null entries
          // are skipped.
          for (int index = 0; index < playlistCount && !isCancelled(); ++index) {
            AudioItem item = owner.playlist.getItem(index);
            if (null != item) {
              String itemId = item.getUri();
              boolean isCurrent = item.isSameAs(currentItem);
              boolean updated = owner.audioCacheService.hasItem(itemId);

              if (updated) {
                // Handle offline item.
                CacheItem cacheItem = owner.audioCacheService.getItem(itemId);
                if (cacheItem.isDownloaded()) {
                  // Clear the downloaded flag unless the item is cached.
                  boolean clearDownloaded = !owner.isCached(itemId);
                  if (clearDownloaded) {
                    owner.audioCacheService.setDownloaded(itemId, false);
                    cachedState = true;
                  }
                }

                // Handle queued item.
                CacheState cacheState = cacheItem.getState();
                // Queued items are requested only when downloads are allowed and the item is
                // downloadable and not a live stream. Requesting a download does not mark the pass as
                // changed.
                if (allowDownloads && cacheState == CacheState.QUEUED) {
                  // If this item can be downloaded we should queue a transfer request
                  // for this item.
                  if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    owner.audioCacheService.requestDownload(item.getUri(), false, false);
                  }
                } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                  // PLAYING or STREAMING is reset to STOPPED on every item except the service's
                  // current one.
                  if (!isPlaylist || !isCurrent) {
                    // If this item is playing we should update state if it is a different playlist
                    // than the one currently active or is the not the active item in the current
                    // playlist.
                    owner.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                    cachedState = true;
                  }
                }
              }

              // This runs even if the cache has no entry for the item. The live service state
              // overwrites the status; a stopped service leaves it untouched.
              if (isPlaylist && isCurrent) {
                // Handle playlist/item change and currently active item.
                if (owner.audioService.isPlaying()) {
                  if (owner.audioService.isStreaming()) {
                    // Item is streaming.
                    owner.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                    cachedState = true;
                  } else {
                    // Item is playing.
                    owner.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                    cachedState = true;
                  }
                } else if (owner.audioService.isPaused()) {
                  // Item is paused.
                  owner.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                  cachedState = true;
                }
              }
            }
          }
        } else {
          // Handle state refresh when not connected to audio service.

          int playlistCount = owner.playlist.size();
          // Without the audio service, only the downloaded flag is reconciled; statuses are left
          // as they are.
          for (int index = 0; index < playlistCount && !isCancelled(); ++index) {
            AudioItem item = owner.playlist.getItem(index);
            if (null != item) {
              String itemId = item.getUri();
              boolean updated = owner.audioCacheService.hasItem(itemId);

              if (updated) {
                // Handle offline item.
                CacheItem cacheItem = owner.audioCacheService.getItem(itemId);
                if (cacheItem.isDownloaded()) {
                  // Clear the downloaded flag unless the item is cached.
                  boolean clearDownloaded = !owner.isCached(itemId);
                  if (clearDownloaded) {
                    owner.audioCacheService.setDownloaded(itemId, false);
                    cachedState = true;
                  }
                }
              }
            }
          }
        }
      }

      // true means at least one downloaded flag or status was written during this pass.
      return new Boolean(cachedState);
    }
    protected final void onPostExecute(Object result) {
      Boolean updateResult = (Boolean)result;
            // A cancelled task, or a pass that changed nothing, skips notifyDataSetChanged.
            if (!isCancelled() && updateResult.booleanValue()) {
        BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
        if (null != adapter) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  };
