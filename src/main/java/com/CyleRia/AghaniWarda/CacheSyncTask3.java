/*
 * Brings the cache service's per-item records for the activity's playlist into line with playback.
 * It clears the downloaded flag of cached items that are not playing, and requests downloads for
 * queued items when NetworkState.isWifi() is true. It also sets or resets PLAYING, STREAMING,
 * PAUSED and STOPPED around the item the audio service holds. doInBackground returns whether any
 * record was written, and onPostExecute redraws the list only after a run that changed something;
 * with no playlist or cache service the pass does nothing.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{
    /**
     * Must be assigned before execute, since doInBackground and onPostExecute both dereference it
     * without a check.
     */
    Audio145627 activity;

    @Override
    protected final Object doInBackground(Object[] args)
    {
        // Set by every flag or status write but not by download requests, so a run that only
        // queues downloads leaves the list as drawn.
        boolean dirty = false;

        if(activity.playlist != null && activity.audioCacheService != null)
        {
            // The network value is read once per run; later changes are seen only by the next
            // execution.
            boolean mobileConnected = NetworkState.isWifi();
            Playlist servicePlaylist = null;
            boolean isPlaylistShared;
            AudioItem currentItem;
            int count;

            if(activity.audioService != null)
            {
                servicePlaylist = activity.audioService.getPlaylist();
                // Decides whether the service's current item is matched in this list; when false,
                // currentItem comes from AudioItem.empty() and the block guarded by
                // isPlaylistShared && isSame is never entered.
                isPlaylistShared = activity.playlist.getItemsIn(servicePlaylist);
                if(isPlaylistShared)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();

                count = activity.playlist.size();

                // Cancellation is checked before each item, so a cancelled run stops between
                // items; AsyncTask then calls onCancelled instead of onPostExecute, and the
                // partial result is dropped.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);

                    if(item != null)
                    {
                        String hash = item.getKey();
                        boolean isSame = item.isSameAs(currentItem);

                        // Items without a cache record skip the flag and state checks, yet the
                        // status may still be written below when the item is the service's current
                        // one.
                        if(activity.audioCacheService.hasItem(hash))
                        {
                            CacheItem cItem = activity.audioCacheService.getItem(hash);

                            // Clear the downloaded flag unless the item is still playing.
                            if(cItem.isDownloaded())
                            {
                                boolean isPlaying = Audio145627.isItemPlaying(activity, hash);
                                if(!isPlaying)
                                {
                                    activity.audioCacheService.setDownloaded(hash, false);
                                    dirty = true;
                                }
                            }

                            CacheState currentState = cItem.getState();
                            // When isWifi() is false, a QUEUED item also fails the else-if below,
                            // so it gets neither a download request nor a status change.
                            if(mobileConnected && currentState == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getCacheInfo().isStreamable())
                                    activity.audioCacheService.requestDownload(item.getKey(), false, false);
                            }
                            // Reset playing state for this item unless it's the item being played on the service.
                            else if((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && 
                                    (!isPlaylistShared || !isSame))
                            {
                                // Example: an item left STREAMING after the service switched to
                                // another playlist has isPlaylistShared false, so it is set to
                                // STOPPED here.
                                activity.audioCacheService.setStatus(hash, CacheState.STOPPED);
                                dirty = true;
                            }
                        }

                        // Set playing state for the item being played on the service.
                        if(isPlaylistShared && isSame)
                        {
                            // isPlaying is tested before isPaused; if the service is in neither
                            // state, the record's status is left as it stands.
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(hash, CacheState.STREAMING);
                                    dirty = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(hash, CacheState.PLAYING);
                                    dirty = true;
                                }
                            }
                            else if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(hash, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service, states are never touched; only the downloaded flags of
                // items not playing are cleared.
                count = activity.playlist.size();
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);

                    if(item != null)
                    {
                        String hash = item.getKey();

                        if(activity.audioCacheService.hasItem(hash))
                        {
                            CacheItem cItem = activity.audioCacheService.getItem(hash);

                            // Clear the downloaded flag unless the item is still playing.
                            if(cItem.isDownloaded())
                            {
                                boolean isPlaying = Audio145627.isItemPlaying(activity, hash);
                                if(!isPlaying)
                                {
                                    activity.audioCacheService.setDownloaded(hash, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is the only return, so onPostExecute always receives a non-null Boolean to unbox.
        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean dirty = (Boolean)result;
        if(!isCancelled())
        {
            if(dirty)
            {
                // notifyDataSetChanged makes the list rebind its rows so the new cache states
                // show.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
