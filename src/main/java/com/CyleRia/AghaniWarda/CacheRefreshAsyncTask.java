/*
 * Walks the owner's playlist off the UI thread and reconciles each track's cache-service entry
 * with the stored file and with the player. If any change should show in the list, it tells the
 * list adapter to redraw. With a player bound, stale PLAYING or STREAMING states are reset to
 * STOPPED, QUEUED entries are sent for download on Wi-Fi, and the current track gets the state
 * matching the player. Without a player only the downloaded flag is checked. The result travels as
 * a Boolean from doInBackground to onPostExecute.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task that syncs the cache state of the playlist's tracks with the player. */
final class CacheRefreshAsyncTask extends AsyncTask {

    /**
     * Activity whose playlist, services and adapter are read and updated; it is assigned by the
     * caller, and every step dereferences it, so it must be set before execute.
     */
    Audio145702 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true by any change the list should show; a false result skips the adapter redraw.
        boolean needsUpdate = false;

        if (owner.playlist != null && owner.cacheService != null) {
            // Read once before the loop, so a network change during the walk does not affect this
            // pass.
            boolean wifi = NetworkState.isWifi();

            Playlist playlist = owner.playlist;
            if (owner.audioService != null) {
                // When the player holds another playlist, currentItem is the empty item, so no
                // track here counts as current and any PLAYING or STREAMING entry is reset.
                boolean inCurrentPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                AudioItem currentItem = inCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = playlist.size();

                // Cancellation is checked before each track, so the walk stops between tracks and
                // returns whatever changes were already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = playlist.getItem(i);
                    if (track != null) {
                        // The track URI is the key for every cache-service call below.
                        String itemId = track.getUri();
                        boolean isCurrent = track.isSameAs(currentItem);
                        if (owner.cacheService.hasItem(itemId)) {
                            CacheItem cacheItem = owner.cacheService.getItem(itemId);
                            if (cacheItem.isDownloaded()) {
                                // The flag is cleared only when the track's file is no longer
                                // cached.
                                boolean changed = Audio145702.isTrackCached(owner, itemId);
                                if (!changed) {
                                    owner.cacheService.setDownloaded(itemId, false);
                                    needsUpdate = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Downloads are requested only on Wi-Fi and only for cacheable tracks
                            // that are not live streams; a request does not set needsUpdate, so it
                            // causes no redraw.
                            if (wifi && state == CacheState.QUEUED) {
                                if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                                    owner.cacheService.requestDownload(track.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: a track left in PLAYING after the player moved to
                                // another track is no longer current, so it becomes STOPPED.
                                if (!inCurrentPlaylist || !isCurrent) {
                                    owner.cacheService.setStatus(itemId, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }

                        // This runs whether or not the track has a cache entry; playing takes
                        // precedence over paused, and when the player is neither, the state is
                        // left as it is.
                        if (inCurrentPlaylist && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setStatus(itemId, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    owner.cacheService.setStatus(itemId, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setStatus(itemId, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only the downloaded flag is reconciled; playback states
                // are not touched.
                int count = playlist.size();

                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = playlist.getItem(i);
                    if (track != null) {
                        String itemId = track.getUri();
                        if (owner.cacheService.hasItem(itemId)) {
                            CacheItem cacheItem = owner.cacheService.getItem(itemId);
                            if (cacheItem.isDownloaded()) {
                                boolean changed = Audio145702.isTrackCached(owner, itemId);
                                if (!changed) {
                                    owner.cacheService.setDownloaded(itemId, false);
                                    needsUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (owner.playlist != null) {
                AudioCacheService cacheSvc = owner.cacheService;
            }
        }

        // Boxed because the raw AsyncTask carries its result as an Object.
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object params) {
        boolean needsRefresh = ((Boolean) params).booleanValue();
        // A task cancelled after the walk finished still skips the redraw.
        if (!isCancelled() && needsRefresh) {
            // The list adapter is cast to BaseAdapter, so any other adapter type throws a
            // ClassCastException here.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
