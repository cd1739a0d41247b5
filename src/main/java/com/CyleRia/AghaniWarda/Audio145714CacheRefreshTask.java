/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with the file cache,
 * the network and the player, then refreshes the list on the UI thread if any record changed.
 * doInBackground reads the activity's playlist, cacheService and audioService fields. If the
 * playlist or cache service is missing, nothing is touched and the result is false. Cancelling
 * stops the scan between entries and skips the list refresh.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio145714CacheRefreshTask extends AsyncTask
{
	// Brings the cache states of the playlist items in line with the player; returns whether anything changed
	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		int count;
		boolean online;
		if(activity.playlist != null && activity.cacheService != null)
		{
			online = NetworkState.isOnline();
			if(activity.audioService != null)
			{
				// An entry can be the current item only when the player holds this same playlist;
				// otherwise the placeholder from AudioItem.none() stands in as the current item.
				boolean samePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
				AudioItem current;
				if(samePlaylist)
				{
					current = activity.audioService.getCurrentItem();
				} else
				{
					current = AudioItem.none();
				}
				changed = false;
				int size = activity.playlist.size();
				int k = 0;
				// isCancelled is checked before each entry, so a cancel ends the scan early while
				// entries already updated keep their new state.
				while(k < size && !isCancelled()) 
				{
					AudioItem entry = activity.playlist.getItem(k);
					if(entry != null)
					{
						String key = entry.getKey();
						boolean isCurrent = entry.isSame(current);
						if(activity.cacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.cacheService.getItem(key);
							if(cacheItem.isDownloaded())
							{
								boolean fileOk;
								// A downloaded entry keeps its state only while its file is cached.
								if(Audio145714.access$3400(activity, key))
									fileOk = true;
								else
									fileOk = false;
								if(!fileOk)
								{
									activity.cacheService.setDownloaded(key, false);
									changed = true;
								}
							}
							CacheStatus status = cacheItem.getStatus();
							// When online, a queued entry that is remote and not fully downloaded
							// has its download requested again; the else-if means a queued record
							// is never reset to STOPPED here.
							if(online && status == CacheStatus.QUEUED)
							{
								if(entry.isRemote() && !entry.getDownload().isComplete())
									activity.cacheService.requestDownload(entry.getKey(), false, false);
							} else
							if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
								if(!samePlaylist || !isCurrent)
								{
									activity.cacheService.setStatus(key, CacheStatus.STOPPED);
									changed = true;
								}
						}
						// The current item takes its state from the player even without a cache
						// record. Each such write sets changed, so while the current item plays or
						// is paused, every run asks for a list refresh.
						if(samePlaylist && isCurrent)
							if(activity.audioService.isPlaying())
							{
								if(activity.audioService.isStreaming())
								{
									activity.cacheService.setStatus(key, CacheStatus.STREAMING);
									changed = true;
								} else
								{
									activity.cacheService.setStatus(key, CacheStatus.PLAYING);
									changed = true;
								}
							} else
							if(activity.audioService.isPaused())
							{
								activity.cacheService.setStatus(key, CacheStatus.PAUSED);
								changed = true;
							}
					}
					k++;
				}
			} else
			{
				// Without a player, only the downloaded-file check runs and statuses are left as
				// they are.
				changed = false;
				count = activity.playlist.size();
				int j = 0;
				while(j < count && !isCancelled()) 
				{
					AudioItem entry = activity.playlist.getItem(j);
					if(entry != null)
					{
						String key = entry.getKey();
						if(activity.cacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.cacheService.getItem(key);
							if(cacheItem.isDownloaded())
							{
								boolean fileOk;
								if(Audio145714.access$3400(activity, key))
									fileOk = true;
								else
									fileOk = false;
								if(!fileOk)
								{
									activity.cacheService.setDownloaded(key, false);
									changed = true;
								}
							}
						}
					}
					j++;
				}
			}
		} else
		{
			if(activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object taskResult)
	{
		Boolean result = (Boolean)taskResult;
		// A false result or a cancel leaves the list as it is; otherwise notifyDataSetChanged
		// redraws the rows from the updated cache states.
		if(!isCancelled() && result.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Must be set before the task executes, since doInBackground reads all its state through this
	 * activity.
	 */
	Audio145714 activity;
}
