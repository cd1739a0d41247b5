/*
 * Runs off the main thread to bring each playlist entry's cache record in line with the file on
 * disk and with the player's current track. It returns a boxed flag, and onPostExecute uses it to
 * refresh the list adapter. The owner is shared mutable state that both the worker and the main
 * thread read and write.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask
{
	/**
	 * This field is not set by the constructor, and doInBackground uses it without a null check,
	 * so it must be assigned before execute.
	 */
	Audio145796 owner;

	CacheUpdateTask()
	{
	}

	// Syncs the cache state of every playlist entry with the player; returns whether anything changed.
	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;

		// With no playlist or no cache service the task reports no change.
		if(owner.playlist != null && owner.audioCacheService != null)
		{
			// Wi-Fi is read once per run, so a network change mid-loop is only seen on the next
			// run.
			boolean wifi = NetworkState.isWifi();
			if(owner.audioService != null)
			{
				boolean sameList;
				AudioItem currentItem;
				// When the player holds another list, the placeholder from AudioItem.empty() is
				// used as the current item.
				if(owner.playlist.isSamePlaylist(owner.audioService.getPlaylist()))
				{
					sameList = true;
					currentItem = owner.audioService.getCurrentItem();
				} else
				{
					sameList = false;
					currentItem = AudioItem.empty();
				}
				int i = owner.playlist.size();
				changed = false;
				// Cancellation ends the loop early; changes already written stay in the cache
				// service.
				for(int j = 0; j < i && !isCancelled(); j++)
				{
					AudioItem item = owner.playlist.getItem(j);
					if(item != null)
					{
						String uri = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if(owner.audioCacheService.hasItem(uri))
						{
							CacheItem entry = owner.audioCacheService.getItem(uri);
							// The downloading flag is cleared when the owner's check for this URL
							// returns false.
							if(entry.isDownloaded() && !owner.isCached(uri))
							{
								owner.audioCacheService.setDownloaded(uri, false);
								changed = true;
							}
							CacheState state = entry.getState();
							// Queued items are only downloaded on Wi-Fi, if cacheable and not
							// live. The request does not set changed.
							if(wifi && state == CacheState.QUEUED)
							{
								if(item.isCacheable() && !item.getTrackType().isLiveStream())
									owner.audioCacheService.requestDownload(item.getUri(), false, false);
							} else
							if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !sameItem))
							{
								owner.audioCacheService.setStatus(uri, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item is marked on every run while playing or paused, so
						// changed is true each time and the list refreshes. When stopped, nothing
						// is marked.
						if(sameList && sameItem)
						{
							if(owner.audioService.isPlaying())
							{
								if(owner.audioService.isStreaming())
								{
									owner.audioCacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								} else
								{
									owner.audioCacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							} else
							if(owner.audioService.isPaused())
							{
								owner.audioCacheService.setStatus(uri, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else
			{
				// Without a bound player only stale downloaded flags are cleared; play states are
				// left untouched.
				int count = owner.playlist.size();
				changed = false;
				for(int index = 0; index < count && !isCancelled(); index++)
				{
					AudioItem item = owner.playlist.getItem(index);
					if(item != null)
					{
						String uri = item.getUri();
						if(owner.audioCacheService.hasItem(uri))
						{
							CacheItem entry = owner.audioCacheService.getItem(uri);
							if(entry.isDownloaded() && !owner.isCached(uri))
							{
								owner.audioCacheService.setDownloaded(uri, false);
								changed = true;
							}
						}
					}
				}

			}
		}
		else
		{
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		boolean changed = ((Boolean)result).booleanValue();
		// A cancelled task or an unchanged result skips the adapter refresh.
		if(!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
