/*
 * Brings the cache service's per-item records in line with disk and playback on a background
 * thread, then redraws the owner's list if anything changed. doInBackground walks the owner's
 * playlist in order. With an audio service bound, it also re-requests queued downloads and sets
 * PLAYING, STREAMING, STOPPED or PAUSED to match the service. Without one, it only clears stale
 * downloaded flags. The boolean it returns decides whether onPostExecute calls
 * notifyDataSetChanged.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * There is no constructor, so the caller must assign owner before execute, because every
     * callback reads it.
     */
    Audio145784 owner;

    @Override
    protected final Boolean doInBackground(final Void... params) {
        // Only setDownloaded and setStatus calls set this; a requestDownload does not count as a
        // change.
        boolean anyChanges = false;

        // With no playlist or cache service the task returns false at once, so no list redraw
        // follows.
        if (owner.playlist == null || owner.audioCacheService == null) { return anyChanges; }

        final boolean online = NetworkState.isWifi();

        if (owner.audioService != null) {
            final boolean matchesPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            // When the service plays another playlist, current is AudioItem.empty() and the final
            // status block is skipped, because matchesPlaylist is false.
            final AudioItem current = matchesPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
            final int size = owner.playlist.size();

            // Cancellation stops the walk between items, and records already changed stay changed.
            for (int i = 0; i < size && !isCancelled(); i++) {
                final AudioItem item = owner.playlist.getItem(i);
                if (item == null) { continue; }

                final String cacheKey = item.getUri();
                final boolean isTarget = item.isSameAs(current);

                if (owner.audioCacheService.hasItem(cacheKey)) {
                    final CacheItem info = owner.audioCacheService.getItem(cacheKey);

                    // The downloaded flag is kept only for cached keys; in every other case it is
                    // cleared.
                    if (info.isDownloaded() && !owner.isFileCached(cacheKey)) {
                        owner.audioCacheService.setDownloaded(cacheKey, false);
                        anyChanges = true;
                    }

                    final CacheState st = info.getState();

                    // Queued items are re-requested only on wifi and only from non-live
                    // sources. Queued entries never reach the stop branch.
                    if (online && st == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            owner.audioCacheService.requestDownload(item.getUri(), false, false);
                        }
                    } else if ((st == CacheState.PLAYING || st == CacheState.STREAMING)
                            && (!matchesPlaylist || !isTarget)) {
                        // Example: an item still marked PLAYING after the service moved to another
                        // track or playlist becomes STOPPED.
                        owner.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                        anyChanges = true;
                    }
                }

                // This runs after the stop branch. For the current track, playing while streaming
                // gives STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and any
                // other player state leaves the record as it was.
                if (matchesPlaylist && isTarget) {
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                        } else {
                            owner.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                        }
                        anyChanges = true;
                    } else if (owner.audioService.isPaused()) {
                        owner.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                        anyChanges = true;
                    }
                }
            }
        } else {
            // With no audio service bound, only the downloaded flag is checked; no downloads are
            // requested and no states change.
            final int size = owner.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                final AudioItem item = owner.playlist.getItem(i);
                if (item == null) { continue; }
                final String cacheKey = item.getUri();
                if (owner.audioCacheService.hasItem(cacheKey)) {
                    final CacheItem stats = owner.audioCacheService.getItem(cacheKey);
                    if (stats.isDownloaded() && !owner.isFileCached(cacheKey)) {
                        owner.audioCacheService.setDownloaded(cacheKey, false);
                        anyChanges = true;
                    }
                }
            }
        }

        return new Boolean(anyChanges);
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // If nothing changed or the task was cancelled, there is no redraw; the cast assumes the
        // list adapter is a BaseAdapter.
        if (isCancelled() || !result) { return; }
        final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }

    @Override
    protected final void onCancelled() { }
}
