/*
 * Reconciles the cache service's per-item states with the activity's playlist and the playback
 * service on a background thread, then refreshes the list on the UI thread. doInBackground reads
 * the activity's playlist, cacheService and audioService and writes corrections back through the
 * cache service. It returns a Boolean that is true when any write was made. onPostExecute uses
 * that flag to decide whether the adapter is notified.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** AsyncTask for updating cache state on background thread. */
final class CacheStateTask extends AsyncTask {
    /**
     * Set by the creator before execute, since doInBackground dereferences it at once; a null
     * activity throws there.
     */
    Audio145616 activity;

    protected final Object doInBackground(Object... params) {
        // Without a playlist or a cache service there is nothing to reconcile, so the run reports
        // no change and the list is not refreshed.
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            return new Boolean(false);
        }

        boolean changed = false;
        // Read once, so every item in one pass sees the same network state.
        boolean isWifi = NetworkState.isWifi();

        if (activity.audioService != null) {
            Playlist serviceplaylist = activity.audioService.getPlaylist();
            // Both later uses of itemIsCurrent also require haveservice, so AudioItem.empty()
            // below only has to keep an item of a different playlist from matching.
            boolean haveservice = activity.playlist.isSamePlaylist(serviceplaylist);

            AudioItem currentitem;
            if (haveservice) {
                currentitem = activity.audioService.getCurrentItem();
            } else {
                currentitem = AudioItem.empty();
            }

            int size = activity.playlist.size();
            int i = 0;
            while (i < size) {
                // A cancelled run stops between items; writes already made stay in the cache
                // service, and onPostExecute ignores the result.
                if (isCancelled()) {
                    return new Boolean(changed);
                }

                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String itemid = item.getUri();
                    boolean itemIsCurrent = item.isSameAs(currentitem);

                    // Items unknown to the cache service skip these fixes but still reach the
                    // current-item block below.
                    if (activity.cacheService.hasItem(itemid)) {
                        CacheItem cacheitem = activity.cacheService.getItem(itemid);

                        if (cacheitem.isDownloaded()) {
                            // The downloaded flag survives only while the item's file is cached;
                            // otherwise it is reset.
                            boolean keep = activity.isCached(itemid);
                            if (!keep) {
                                activity.cacheService.setDownloaded(itemid, false);
                                changed = true;
                            }
                        }

                        CacheState state = cacheitem.getState();

                        // On Wi-Fi, a queued item that still needs its download is requested
                        // again.
                        if (isWifi && state == CacheState.QUEUED) {
                            // Live streams and items that are not cacheable are never requested
                            // again, even on Wi-Fi.
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                activity.cacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // PLAYING or STREAMING stays only on the service's current item; for
                            // example, if track 2 was playing and the service moved to track 3,
                            // track 2 becomes STOPPED here and track 3 is set below.
                            if (!haveservice || !itemIsCurrent) {
                                activity.cacheService.setStatus(itemid, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // changed is set whenever the current item is playing or paused, even if its
                    // status was already that, so every such pass refreshes the adapter; a stopped
                    // current item is left as it is.
                    if (haveservice && itemIsCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(itemid, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService.setStatus(itemid, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(itemid, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

                i++;
            }
        } else {
            // Without a playback service, only stale downloaded flags are cleared and play states
            // are left untouched.
            int size = activity.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                String itemid = item.getUri();

                if (activity.cacheService.hasItem(itemid)) {
                    CacheItem cacheitem = activity.cacheService.getItem(itemid);

                    if (cacheitem.isDownloaded()) {
                        boolean keep = activity.isCached(itemid);
                        if (!keep) {
                            activity.cacheService.setDownloaded(itemid, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    /**
     * Nothing is rolled back on cancel; partial writes to the cache service remain.
     */
    protected final void onCancelled() {}

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is notified once per run, after all items, and only when something changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
