/*
 * Runs as an AsyncTask whose background pass walks owner.playlist and rewrites entries in
 * owner.cacheService, and whose UI-thread onPostExecute refreshes the list only if that pass
 * reported a change. The pass has two branches. With owner.audioService bound it also requeues
 * downloads and rewrites play states against the player's current item. Without it, only the
 * downloaded flag is checked against owner.isCached. Every edit to the cache service sets the same
 * changed flag that becomes the task result.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist item in line with the player; returns whether anything changed.
final class CacheRefreshTask3 extends AsyncTask {
    Audio145697 owner;
    @Override
    protected final Object doInBackground(Object[] parameters) {
        // With no playlist or cache service nothing is touched and false is returned, so the
        // adapter is not notified.
        if (owner.playlist == null || owner.cacheService == null) {
            return new Boolean(false);
        }
        boolean changed = false;
        // Read once before the loop, so every item in this pass sees the same value.
        boolean cacheSupported = NetworkState.isWifi();
        if (owner.audioService != null) {
            // When the player holds a different playlist, hasCurrent is false and every item takes
            // the not-current branches below, whatever isSameAs returns.
            boolean hasCurrent = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            AudioItem current = hasCurrent ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                // A cancel stops the walk between items; edits already made to the cache service
                // are not undone.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isCurrentItem = item.isSameAs(current);
                    if (owner.cacheService.hasItem(itemId)) {
                        CacheItem itemCache = owner.cacheService.getItem(itemId);
                        if (itemCache.isDownloaded()) {
                            boolean keepCached = false;
                            // A cached file is kept only if isCached agrees; otherwise its
                            // cached flag is cleared.
                            if (owner.isCached(itemId)) {
                                keepCached = true;
                            }
                            if (!keepCached) {
                                owner.cacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                        }
                        CacheState state = itemCache.getState();
                        // A queued item is re-requested only when cacheSupported is true, and
                        // non-cacheable items and live streams stay queued. Requesting a download
                        // does not set changed.
                        if (cacheSupported && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                owner.cacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry that is not the player's current item
                            // is reset to STOPPED.
                            if (!hasCurrent || !isCurrentItem) {
                                owner.cacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Only the current item gets a play state: playing while streaming gives
                    // STREAMING, playing alone gives PLAYING, and paused gives PAUSED. In any
                    // other player state the entry is left as is.
                    if (!hasCurrent || !isCurrentItem) continue;
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.cacheService.setStatus(itemId, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        owner.cacheService.setStatus(itemId, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!owner.audioService.isPaused()) continue;
                    owner.cacheService.setStatus(itemId, CacheState.PAUSED);
                    changed = true;
                }
            }
        } else {
            // Without a player there is no current item, so play states stay as they are and only
            // stale downloaded flags are cleared.
            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    if (owner.cacheService.hasItem(itemId)) {
                        CacheItem cacheItem = owner.cacheService.getItem(itemId);
                        if (cacheItem.isDownloaded()) {
                            boolean keepCached = false;
                            if (owner.isCached(itemId)) {
                                keepCached = true;
                            }
                            if (!keepCached) {
                                owner.cacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
    /**
     * Left empty; AsyncTask calls onCancelled instead of onPostExecute after a cancel, so a
     * cancelled pass never notifies the adapter.
     */
    @Override
    protected final void onCancelled() {
    }
    @Override
    protected final void onPostExecute(Object object) {
        Boolean changed = (Boolean)object;
        if (!isCancelled() && changed.booleanValue()) {
            // getListAdapter may return null before an adapter is set, hence the check before
            // notifying.
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
