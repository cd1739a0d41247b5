/*
 * Brings the cache entries of the screen's playlist in line with the player service, in the
 * background, and redraws the list when anything changed. doInBackground walks each playlist item
 * and does four things: it clears downloaded flags that isCached no longer confirms, starts queued
 * downloads on Wi-Fi, resets stale playing or streaming entries to STOPPED, and stamps the current
 * track's live state. It returns a Boolean, which onPostExecute reads on the UI thread. The audio
 * field must be assigned before execute, since both methods read it directly.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
    /**
     * Owning screen, read for its playlist, services, isCached and list adapter; the constructor
     * leaves it null.
     */
    Audio145787 audio;

    CacheStateRefreshTask() {
    }

    /**
     * Runs on the UI thread with the Boolean from doInBackground. It redraws only when the task
     * was not cancelled and at least one entry changed, and it does nothing if the adapter is
     * null.
     */
    protected final void onPostExecute(Object o) {
        Boolean changed = (Boolean) o;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    // Brings the cache states of the playlist's items in line with the player; returns whether any changed
    protected final Object doInBackground(Object... params) {
        boolean changed;
        boolean isCurrent;
        int count;
        int i;
        boolean isCurrentPlaylist;
        AudioItem currentItem;
        String url;
        boolean cacheUsable;
        boolean keepDownloaded;
        CacheItem cacheItem;
        CacheState state;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and no redraw follows.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            changed = false;
        } else {
            // cacheUsable is fixed to true here, so keepDownloaded below ends up equal to
            // isCached(url): a downloaded entry whose file isCached rejects loses its flag.
            cacheUsable = true;
            // Queued downloads are started only when NetworkState.isWifi reports true; otherwise
            // QUEUED entries fall through to the stale-state check.
            boolean downloadAllowed = NetworkState.isWifi();
            if (this.audio.audioService != null) {
                // The live state is applied only when this screen shows the service's own
                // playlist; otherwise AudioItem.empty() is compared as the current item.
                isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                if (isCurrentPlaylist) {
                    currentItem = this.audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                count = this.audio.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled run stops early and
                // changed reflects only the items already visited.
                for (i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getUri();
                        isCurrent = audioItem.isSameAs(currentItem);
                        if (this.audio.audioCacheService.hasItem(url)) {
                            cacheItem = this.audio.audioCacheService.getItem(url);
                            if (cacheItem.isDownloaded()) {
                                // The downloaded flag survives only if the cache is usable and
                                // isCached accepts the url.
                                keepDownloaded = cacheUsable;
                                if (keepDownloaded) {
                                    if (!this.audio.isCached(url)) {
                                        keepDownloaded = false;
                                    } else {
                                        keepDownloaded = true;
                                    }
                                }
                                if (!keepDownloaded) {
                                    this.audio.audioCacheService.setDownloaded(url, false);
                                    changed = true;
                                }
                            }
                            state = cacheItem.getState();
                            // On Wi-Fi, a QUEUED entry gets a download request only if the item is
                            // cacheable and not a live stream; this branch never sets changed.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                    this.audio.audioCacheService.requestDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(isCurrentPlaylist && isCurrent)) {
                                this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs even when the cache holds no entry for the url. A player that is
                        // neither playing nor paused leaves the current entry as it was.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service bound, only the downloaded flags are checked; playback
                // states and queued downloads are left alone.
                count = this.audio.playlist.size();
                changed = false;
                for (i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getUri();
                        if (this.audio.audioCacheService.hasItem(url) && this.audio.audioCacheService.getItem(url).isDownloaded()) {
                            keepDownloaded = cacheUsable;
                            if (keepDownloaded) {
                                if (!this.audio.isCached(url)) {
                                    keepDownloaded = false;
                                } else {
                                    keepDownloaded = true;
                                }
                            }
                            if (!keepDownloaded) {
                                this.audio.audioCacheService.setDownloaded(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // changed is true after any setDownloaded or setStatus call, even one that writes the same
        // state again, so while the current track plays or is paused each run reports a change.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }
}
