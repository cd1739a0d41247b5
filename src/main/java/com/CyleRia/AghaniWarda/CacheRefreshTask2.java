/*
 * Reconciles the owner's playlist with the cache service's per-item records on a background
 * thread, then redraws the list adapter on the main thread if any record changed. doInBackground
 * walks the playlist and clears download flags whose files are no longer cached. When on Wi-Fi it
 * asks for queued downloads, and it moves playing, streaming and paused states so that only the
 * audio service's current item carries them. It reads and writes the owner's playlist,
 * audioService and cacheService fields, and the Boolean it returns is what onPostExecute tests.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

    /**
     * Activity whose playlist, services and list adapter the task reads and updates; no
     * constructor sets it, so the creator must assign it before execute.
     */
    Audio145685 owner;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Set whenever a cache record is written, so the list is redrawn only when a row could
        // look different.
        boolean anyChanged = false;
        // Without both a playlist and a cache service there is nothing to reconcile, so the task
        // reports no change.
        if (owner.playlist == null || owner.cacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService cacheService = owner.cacheService;
            }
            return new Boolean(false);
        }
        // Queued downloads are requested only when NetworkState reports Wi-Fi; otherwise QUEUED
        // items are left waiting.
        boolean allowAutoDl = NetworkState.isWifi();
        // With no audio service, only the download-flag check runs, in the else branch below.
        if (owner.audioService != null) {
            boolean samePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            // current only matters when samePlaylist holds; both later checks test samePlaylist as
            // well as isCurrent.
            AudioItem current = samePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                // Checked before each item, so a cancelled task stops between items; AsyncTask
                // then skips onPostExecute, and records already written are not redrawn.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                // The item's URI is the cache key for every lookup and update below.
                String hash = item.getUri();
                boolean isCurrent = item.isSameAs(current);
                if (owner.cacheService.hasItem(hash)) {
                    CacheItem info = owner.cacheService.getItem(hash);
                    // A flag survives only while the item's file is cached; otherwise it is
                    // cleared.
                    if (info.isDownloaded() && !owner.isCached(hash)) {
                        owner.cacheService.setDownloaded(hash, false);
                        anyChanged = true;
                    }
                    CacheState state = info.getState();
                    // Example: on Wi-Fi, a QUEUED item that is cacheable and not a live stream
                    // gets a download request; on mobile data the same item is skipped. A request
                    // does not set anyChanged.
                    if (allowAutoDl && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            owner
                                    .cacheService
                                    .requestDownload(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING record that is not the service's current item in
                        // this playlist is reset to STOPPED, so a stale active marker does not
                        // stay on another row.
                        if (!samePlaylist || !isCurrent) {
                            owner.cacheService.setStatus(hash, CacheState.STOPPED);
                            anyChanged = true;
                        }
                    }
                }
                // This step runs even when hasItem was false for the item; a current item that is
                // neither playing nor paused keeps its record as it was.
                if (samePlaylist && isCurrent) {
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.cacheService.setStatus(hash, CacheState.STREAMING);
                            anyChanged = true;
                        } else {
                            owner.cacheService.setStatus(hash, CacheState.PLAYING);
                            anyChanged = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner
                                .cacheService
                                .setStatus(hash, CacheState.PAUSED);
                        anyChanged = true;
                    }
                }
            }
        } else {
            // Without an audio service only stale download flags are cleared; playback states are
            // left untouched.
            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String hash = item.getUri();
                if (owner.cacheService.hasItem(hash)) {
                    CacheItem ci = owner.cacheService.getItem(hash);
                    if (ci.isDownloaded() && !owner.isCached(hash)) {
                        owner
                                .cacheService
                                .setDownloaded(hash, false);
                        anyChanged = true;
                    }
                }
            }

        }
        // True if any record was written; onPostExecute reads it.
        return new Boolean(anyChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground returns a Boolean on every path, so this cast holds.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            // Notifying the adapter makes the rows rebind and show the new cache states.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancellation needs no cleanup here: records already written stay written, and the adapter is
     * not notified.
     */
    @Override
    protected final void onCancelled() {
    }
}
