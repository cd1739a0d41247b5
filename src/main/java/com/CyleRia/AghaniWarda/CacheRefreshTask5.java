/*
 * Reconciles each track of the owner's playlist with its cache-service entry on a background
 * thread, then redraws the list adapter if anything changed. With a player bound, it clears the
 * downloaded flag where isMetadataChanged returns false, requests downloads for queued tracks on
 * Wi-Fi, resets stale playing states, and marks the current track with the player's state. Without
 * a player, only the downloaded flag is handled. The Boolean result reaches onPostExecute, which
 * redraws only when the task was not cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that reconciles cache state with current playlist.
 * Updates download status and synchronizes playing state.
 */
final class CacheRefreshTask5 extends AsyncTask {
    /**
     * Activity whose playlist, services and adapter are used; it is assigned by the caller rather
     * than by a constructor and must be set before execute.
     */
    Audio145701 owner;

    @Override
    protected final Object doInBackground(Object[] unused) {
        boolean changed = false;

        // With no playlist or no cache service, false is returned at once, so onPostExecute leaves
        // the list as it is.
        if (this.owner.playlist == null || this.owner.cacheService == null) {
            if (this.owner.playlist != null) {
                AudioCacheService service = this.owner.cacheService;
            }
            return new Boolean(changed);
        }

        // Sampled once per run; every queued track in this pass sees the same Wi-Fi answer.
        boolean wifi = NetworkState.isWifiConnected();
        Playlist list = this.owner.playlist;
        if (this.owner.audioService != null) {
            // If the player holds another list, currentTrack is the empty item, so no track here
            // matches it and every PLAYING or STREAMING entry is reset to STOPPED.
            boolean isCurrentList = list.isSameList(this.owner.audioService.getPlaylist());
            AudioItem currentTrack = isCurrentList ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = list.size();

            for (int idx = 0; idx < trackCount; idx++) {
                // Cancellation returns at once with the changes made so far, and onPostExecute
                // then skips the redraw because the task is cancelled.
                if (isCancelled()) return new Boolean(changed);
                AudioItem track = list.get(idx);
                if (track == null) {
                    continue;
                }

                // The track id is the key for all cache-service calls on this track.
                String mediaId = track.getId();
                boolean isCurrentTrack = track.isSameTrack(currentTrack);
                boolean hasService = this.owner.cacheService.hasItem(mediaId);

                if (hasService) {
                    // check for metadata changes
                    CacheItem metadata = this.owner.cacheService.getItem(mediaId);
                    if (metadata.isDownloaded()) {
                        // The downloaded flag is cleared when isMetadataChanged returns false; a
                        // true result leaves the flag set.
                        boolean metaChanged = Audio145701.isMetadataChanged(this.owner, mediaId);
                        if (!metaChanged) {
                            this.owner.cacheService.setDownloaded(mediaId, false);
                            changed = true;
                        }
                    }

                    // queued items should start downloading on wifi
                    CacheState state = metadata.getState();
                    if (wifi && state == CacheState.QUEUED) {
                        // Tracks whose source is local are never requested, and a download request
                        // does not set changed.
                        if (track.isCacheable() && !track.getSource().isLocal()) {
                            this.owner.cacheService.requestDownload(track.getId(), false, false);
                        }
                    }
                    // clear stale playing/streaming states
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // Example: a track still marked STREAMING after the player moved to the
                        // next track is not the current track, so it becomes STOPPED.
                        if (!isCurrentList || !isCurrentTrack) {
                            this.owner.cacheService.setStatus(mediaId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // update cache state for current track based on playback state
                if (isCurrentList && isCurrentTrack) {
                    // This runs even for tracks with no cache entry; if the player is neither
                    // playing nor paused, the state is left unchanged.
                    if (this.owner.audioService.isPlaying()) {
                        if (this.owner.audioService.isStreaming()) {
                            this.owner.cacheService.setStatus(mediaId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.owner.cacheService.setStatus(mediaId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.owner.audioService.isPaused()) {
                        this.owner.cacheService.setStatus(mediaId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No audio service - still check for metadata changes
            int trackCount = list.size();
            for (int idx = 0; idx < trackCount; idx++) {
                // The same early return applies in the branch without a player.
                if (isCancelled()) return new Boolean(changed);
                AudioItem track = list.get(idx);
                if (track == null) {
                    continue;
                }

                String mediaId = track.getId();
                boolean hasService = this.owner.cacheService.hasItem(mediaId);

                if (hasService) {
                    CacheItem metadata = this.owner.cacheService.getItem(mediaId);
                    if (metadata.isDownloaded()) {
                        boolean metaChanged = Audio145701.isMetadataChanged(this.owner, mediaId);
                        if (!metaChanged) {
                            this.owner.cacheService.setDownloaded(mediaId, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean updateNeeded = ((Boolean) result).booleanValue();
        // Both conditions are required; a change found by a task that was later cancelled does not
        // redraw the list.
        if (!isCancelled() && updateNeeded) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
