/*
 * Reconciles the cache service's per-track records for Audio145635 with its playlist and playback
 * state on a background thread. doInBackground reads playlist, cacheService and audioService
 * straight from the activity and returns a Boolean telling whether any record changed.
 * onPostExecute then has the list adapter redraw. Without an audio service, only the
 * downloaded-flag cleanup runs.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask2 extends AsyncTask {
    /**
     * Set by the creator before execute, since there is no constructor and doInBackground
     * dereferences it at once.
     */
    Audio145635 activity;

    // Brings the cache states of the playlist's tracks in line with playback; returns true when anything changed.
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a cache service, the task does nothing and returns false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // The network flag is read once, so every track in this run sees the same value.
            boolean downloadAllowed = NetworkState.isWifi();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the activity's playlist is not the one the service plays, current is the
                // placeholder from AudioItem.empty(). The isCurrentPlaylist test below keeps that
                // placeholder from ever being stamped.
                AudioItem current = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;

                // Cancelling stops the walk between tracks.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String id = track.getUri();
                        boolean isCurrent = track.isSameAs(current);

                        if (this.activity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(id);
                            // The downloaded flag survives only when isCached holds for this id.
                            if (cacheItem.isDownloaded() && !this.activity.isCached(id)) {
                                this.activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A download request does not set changed, so on its own it never
                            // redraws the list. A QUEUED entry with downloads disallowed reaches
                            // the else-if, which only matches PLAYING or STREAMING, so it stays
                            // queued.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                                    this.activity.cacheService.requestDownload(track.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Runs whether or not hasItem was true. While the current track is playing
                        // or paused, this sets changed on every run, so the adapter is refreshed
                        // each time. A service that is neither playing nor paused leaves the state
                        // untouched.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.activity.playlist.size();
                changed = false;

                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String id = track.getUri();
                        if (this.activity.cacheService.hasItem(id) && this.activity.cacheService.getItem(id).isDownloaded()
                                && !this.activity.isCached(id)) {
                            this.activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }

            changed = false;
        }

        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * AsyncTask runs this on the UI thread, and the adapter is notified only when the run was not
     * cancelled and changed something.
     */
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
