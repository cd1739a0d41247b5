/*
 * Reconciles the cache service's entries for each track of an Audio145777 playlist with the
 * activity's isCached check and with the player service's state, on a worker thread.
 * doInBackground walks the playlist, clearing stale downloaded marks and rewriting cache states
 * through audioCacheService while it tracks whether anything changed. onPostExecute refreshes the
 * list adapter only when something changed and the task was not cancelled. The activity's playlist
 * and service references are read from the worker thread while the loop runs.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheSyncTask extends AsyncTask {
    /**
     * doInBackground reads this without a null check, so it must be assigned before the task is
     * executed.
     */
    Audio145777 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean modified = false;

        // With no playlist or no cache service, nothing is inspected and the result is false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean wifi_connected = NetworkState.isWifi();
            if (activity.audioService != null) {
                boolean playing = false;
                // Here playing means only that the service holds this same playlist. Whether audio
                // is actually sounding is checked separately with isPlaying below.
                if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
                    playing = true;
                }

                AudioItem current;
                if (playing) {
                    current = activity.audioService.getCurrentItem();
                } else {
                    // When the service holds another playlist, current is an empty item and
                    // playing is false. Every PLAYING or STREAMING entry below is then reset to
                    // STOPPED.
                    current = AudioItem.empty();
                }

                int total_tracks = activity.playlist.size();

                for (int index = 0; index < total_tracks; index++) {
                    // Cancellation is checked once per track. On a cancelled task AsyncTask calls
                    // onCancelled, which is empty here, in place of onPostExecute, so the list is
                    // not refreshed.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }

                    String url = item.getUri();
                    boolean is_current_track = item.isSameAs(current);

                    // handle existing cache entries
                    if (activity.audioCacheService.hasItem(url)) {
                        // getItem is reached only after hasItem. A url the cache service does not
                        // know skips this block, but it can still receive a status below if it is
                        // the current track.
                        CacheItem cache_item = activity.audioCacheService.getItem(url);

                        // clear the mark unless it should be kept
                        if (cache_item.isDownloaded()) {
                            boolean is_new = false;
                            // A mark is kept only for a track whose file is cached.
                            if (activity.isCached(url)) {
                                is_new = true;
                            }
                            if (!is_new) {
                                activity.audioCacheService.setDownloaded(url, false);
                                modified = true;
                            }
                        }

                        // fix intermediate cache states
                        CacheState state = cache_item.getState();
                        // On Wi-Fi, a queued entry is enqueued again if the item is still
                        // cacheable and its download is not done. This does not set modified.
                        if (wifi_connected && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                activity.audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: track B is STREAMING in the cache while the service plays
                            // track A of this playlist. B is not current, so B becomes STOPPED and
                            // modified is set.
                            if (!playing || !is_current_track) {
                                activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                    }

                    // update cache state for current track
                    if (playing && is_current_track) {
                        // The current track's status is written on every run, even when it has not
                        // changed. modified is therefore true whenever that track is playing or
                        // paused, and the list refreshes each time.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                modified = true;
                            } else {
                                activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                modified = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
            } else {
                // Without a player service, only the downloaded marks are checked; cache states
                // stay as they are.
                int total_tracks = activity.playlist.size();
                for (int index = 0; index < total_tracks; index++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }

                    String url = item.getUri();
                    if (activity.audioCacheService.hasItem(url)) {
                        CacheItem cache_item = activity.audioCacheService.getItem(url);
                        if (cache_item.isDownloaded()) {
                            boolean is_new = false;
                            if (activity.isCached(url)) {
                                is_new = true;
                            }
                            if (!is_new) {
                                activity.audioCacheService.setDownloaded(url, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxes the flag as the untyped AsyncTask result, which onPostExecute casts back.
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object modified) {
        Boolean modified_bool = (Boolean) modified;

        if (isCancelled()) {
            return;
        }
        if (!modified_bool.booleanValue()) {
            return;
        }

        // notifyDataSetChanged makes the list redraw its rows after the cache service entries
        // change.
        BaseAdapter list_adapter = (BaseAdapter) activity.getListAdapter();
        if (list_adapter != null) {
            list_adapter.notifyDataSetChanged();
        }
    }
}
