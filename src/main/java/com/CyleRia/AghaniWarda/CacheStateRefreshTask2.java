/*
 * On a background thread, this task brings the cache service's per-item records for Audio145793's
 * playlist in line with two things: the activity's isCached check and the player's state.
 * doInBackground returns a Boolean that is true when any record was changed. onPostExecute then
 * redraws the list adapter only for true, and only if the task was not cancelled. Both loops test
 * isCancelled before each item, so a cancel stops the walk early.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask2 extends AsyncTask {
    /**
     * Must be set before execute. doInBackground reads it without a null check and would throw
     * NullPointerException.
     */
    Audio145793 audioActivity;

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean updateUi = false;
        // With no playlist or no cache service there is nothing to match, so the task reports
        // false and the list is not redrawn.
        if(audioActivity.playlist == null || audioActivity.audioCacheService == null)
        {
            if(audioActivity.playlist != null)
            {
                AudioCacheService cacheService = audioActivity.audioCacheService;
            }
            return new Boolean(false);
        }
        // Wi-Fi is checked once per run, not per item. When it is off, no queued download is
        // requested again.
        boolean downloadAllowed = NetworkState.isWifi();
        if(audioActivity.audioService != null)
        {
            // When the service holds another playlist, curItem is AudioItem.empty() and
            // matchingPlaylist is false. Every item then skips the playback-status step at the end
            // of the loop.
            boolean matchingPlaylist = audioActivity.playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
            AudioItem curItem = matchingPlaylist ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
            int j = audioActivity.playlist.size();
            for(int i = 0; i < j && !isCancelled(); i++)
            {
                AudioItem item = audioActivity.playlist.getItem(i);
                // Null entries are skipped entirely, so no record is touched for them.
                if(item == null)
                    continue;
                String itemId = item.getUri();
                boolean itemSame = item.isSameAs(curItem);
                if(audioActivity.audioCacheService.hasItem(itemId))
                {
                    CacheItem cacheItem = audioActivity.audioCacheService.getItem(itemId);
                    if(cacheItem.isDownloaded())
                    {
                        // An entry stays downloaded only while isCached holds for it.
                        boolean isPinned = audioActivity.isCached(itemId);
                        if(!isPinned)
                        {
                            audioActivity.audioCacheService.setDownloaded(itemId, false);
                            updateUi = true;
                        }
                    }
                    CacheState state = cacheItem.getState();
                    // A queued entry is requested again only when downloads are allowed, the item
                    // is cacheable and not a live stream.
                    if(downloadAllowed && state == CacheState.QUEUED)
                    {
                        if(item.isCacheable() && !item.getTrackType().isLiveStream())
                            audioActivity.audioCacheService.requestDownload(item.getUri(), false, false);
                    } else
                    if(state == CacheState.PLAYING || state == CacheState.STREAMING)
                    {
                        // An item still marked PLAYING or STREAMING that is no longer the
                        // service's current item is set to STOPPED, so a stale mark from an
                        // earlier track is cleared.
                        if(!matchingPlaylist || !itemSame)
                        {
                            audioActivity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                            updateUi = true;
                        }
                    }
                }
                // Only the current item of a matching playlist gets past this check. Its status is
                // set even when hasItem reported no record for it.
                if(!matchingPlaylist || !itemSame)
                    continue;
                // Playing gives STREAMING or PLAYING, and paused gives PAUSED. Any other state
                // leaves the status as it was. While playing, updateUi becomes true on every run,
                // so the list is redrawn each time.
                if(audioActivity.audioService.isPlaying())
                {
                    if(audioActivity.audioService.isStreaming())
                    {
                        audioActivity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                        updateUi = true;
                    } else
                    {
                        audioActivity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                        updateUi = true;
                    }
                    continue;
                }
                if(audioActivity.audioService.isPaused())
                {
                    audioActivity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                    updateUi = true;
                }
            }

        } else
        {
            // Without a player service, only the downloaded flags are checked against isCached;
            // statuses are left unchanged.
            int j = audioActivity.playlist.size();
            for(int i = 0; i < j && !isCancelled(); i++)
            {
                AudioItem item = audioActivity.playlist.getItem(i);
                if(item == null)
                    continue;
                String itemId = item.getUri();
                if(audioActivity.audioCacheService.hasItem(itemId))
                {
                    CacheItem cacheItem = audioActivity.audioCacheService.getItem(itemId);
                    if(cacheItem.isDownloaded())
                    {
                        boolean isPinned = audioActivity.isCached(itemId);
                        if(!isPinned)
                        {
                            audioActivity.audioCacheService.setDownloaded(itemId, false);
                            updateUi = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updateUi);
    }

    /**
     * Nothing happens on cancel, so records already changed before the cancel are not redrawn
     * until a later run.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        Boolean updateUi = (Boolean)o;
        if(!isCancelled() && updateUi.booleanValue())
        {
            // AsyncTask runs onPostExecute on the main thread, where the adapter may be told to
            // redraw.
            BaseAdapter pa = (BaseAdapter)audioActivity.getListAdapter();
            if(pa != null)
                pa.notifyDataSetChanged();
        }
    }
}
