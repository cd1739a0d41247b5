/*
 * Reconciles the cache service's entries with the Audio145706 player's playlist in the background
 * and refreshes the list when anything changed. doInBackground clears downloaded flags for files
 * player.isCached no longer finds, requests queued downloads, and sets each track's status from
 * the audio service's state. It returns a Boolean that onPostExecute uses to decide on
 * notifyDataSetChanged. The player field must be assigned before execute, because it is
 * dereferenced unchecked.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class SecondaryCacheStatusTask extends AsyncTask {

    /**
     * Assigned by the caller; if it is left null, the first check in doInBackground throws.
     */
    Audio145706 player;

    @Override
    protected Object doInBackground(Object params[]) {
        boolean changed = false;
        Object results;
        // Without a playlist or a cache service the task returns false, and onPostExecute
        // refreshes nothing.
        if (player.playlist == null || player.audioCacheService == null) {
            if (player.playlist != null) {
                AudioCacheService cacheService = player.audioCacheService;
            }
            results = Boolean.valueOf(changed);
        } else {
            boolean wifiOrEthConnected = NetworkState.isWifi();
            if (player.audioService != null) {
                // Current-item comparison applies only when the service plays this same playlist;
                // otherwise every track is compared against AudioItem.empty().
                boolean playingThisPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem;
                int size;
                int i;
                if (playingThisPlaylist) {
                    currentItem = player.audioService.getCurrentItem();
                } else {
                    AudioItem audioitem = AudioItem.empty();
                    currentItem = audioitem;
                }
                size = player.playlist.size();
                i = 0;
                do {
                    // Breaks after the last index or once cancelled; a playlist of size 0 yields
                    // false at once.
                    if (i >= size || isCancelled()) {
                        results = Boolean.valueOf(changed);
                        break;
                    }
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String fileKey = item.getUri();
                        boolean trackMatches = item.isSameAs(currentItem);
                        if (player.audioCacheService.hasItem(fileKey)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(fileKey);
                            // A downloaded entry is reset when its file is not cached.
                            if (cacheItem.isDownloaded() && !player.isCached(fileKey)) {
                                player.audioCacheService.setDownloaded(fileKey, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued downloads are requested only while NetworkState.isWifi() is
                            // true and the item is cacheable and not a live stream; changed stays
                            // as it was.
                            if (wifiOrEthConnected && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    player.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisPlaylist || !trackMatches)) {
                                player.audioCacheService.setStatus(fileKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current track is set to STREAMING, PLAYING or PAUSED from
                        // the service state, even when the cache has no entry for it; a stopped
                        // service leaves it unchanged.
                        if (playingThisPlaylist && trackMatches) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(fileKey, CacheState.STREAMING);
                                } else {
                                    player.audioCacheService.setStatus(fileKey, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(fileKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                } while (true);
            } else {
                // With no audio service, only downloaded flags are corrected; no download is
                // requested and no status changes.
                int size = player.playlist.size();
                int i = 0;
                while (i < size && !isCancelled()) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String fileKey = item.getUri();
                        if (player.audioCacheService.hasItem(fileKey) && player.audioCacheService.getItem(fileKey).isDownloaded() && !player.isCached(fileKey)) {
                            player.audioCacheService.setDownloaded(fileKey, false);
                            changed = true;
                        }
                    }
                    i++;
                }
                results = Boolean.valueOf(changed);
            }
        }
        return results;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object results) {
        // Every path in doInBackground returns a Boolean, so this cast is sound.
        Boolean changed = (Boolean) results;
        if (!isCancelled() && changed.booleanValue()) {
            // The cast below requires the list adapter to be a BaseAdapter.
            final ListAdapter adapter = player.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
