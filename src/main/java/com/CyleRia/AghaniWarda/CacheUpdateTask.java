package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * owner must be assigned before execute; the constructor leaves it null and every method
 * dereferences it.
 */
final class CacheUpdateTask extends AsyncTask
{
	Audio145796 owner;

	CacheUpdateTask()
	{
	}

	// Syncs the cache state of every playlist entry with the player; returns whether anything changed.
	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean changed;

		if(owner.playlist != null && owner.audioCacheService != null)
		{
			// Network state is read once per run; changes during the loop are only seen on the
			// next run.
			boolean wifi = NetworkState.isWifi();
			if(owner.audioService != null)
			{
				boolean sameList;
				AudioItem audioitem1;
				// The current item counts only when both sides hold the same playlist. Otherwise
				// an empty item is used so that no entry matches.
				if(owner.playlist.isSamePlaylist(owner.audioService.getPlaylist()))
				{
					sameList = true;
					audioitem1 = owner.audioService.getCurrentItem();
				} else
				{
					sameList = false;
					audioitem1 = AudioItem.empty();
				}
				int i = owner.playlist.size();
				changed = false;
				// Stops early once cancelled; the result then covers only the changes made so far.
				for(int j = 0; j < i && !isCancelled(); j++)
				{
					AudioItem audioitem2 = owner.playlist.getItem(j);
					if(audioitem2 != null)
					{
						String s1 = audioitem2.getUri();
						boolean sameItem = audioitem2.isSameAs(audioitem1);
						if(owner.audioCacheService.hasItem(s1))
						{
							CacheItem cacheitem = owner.audioCacheService.getItem(s1);
							// The downloading flag is cleared when the owner's check for this URL
							// returns false.
							if(cacheitem.isDownloaded() && !owner.isCached(s1))
							{
								owner.audioCacheService.setDownloaded(s1, false);
								changed = true;
							}
							CacheState cachestate = cacheitem.getState();
							// Queued remote non-stream items start downloading only on Wi-Fi.
							// Entries marked playing or streaming that are not the current item
							// are set to stopped.
							if(wifi && cachestate == CacheState.QUEUED)
							{
								if(audioitem2.isCacheable() && !audioitem2.getTrackType().isLiveStream())
									owner.audioCacheService.requestDownload(audioitem2.getUri(), false, false);
							} else
							if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!sameList || !sameItem))
							{
								owner.audioCacheService.setStatus(s1, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's state follows the player even when it has no cache
						// entry. A player that is neither playing nor paused leaves it unchanged.
						if(sameList && sameItem)
						{
							if(owner.audioService.isPlaying())
							{
								if(owner.audioService.isStreaming())
								{
									owner.audioCacheService.setStatus(s1, CacheState.STREAMING);
									changed = true;
								} else
								{
									owner.audioCacheService.setStatus(s1, CacheState.PLAYING);
									changed = true;
								}
							} else
							if(owner.audioService.isPaused())
							{
								owner.audioCacheService.setStatus(s1, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else
			{
				// Without the player only download flags are reconciled; playback states are left
				// as they are.
				int l = owner.playlist.size();
				changed = false;
				for(int i1 = 0; i1 < l && !isCancelled(); i1++)
				{
					AudioItem audioitem = owner.playlist.getItem(i1);
					if(audioitem != null)
					{
						String s = audioitem.getUri();
						if(owner.audioCacheService.hasItem(s))
						{
							CacheItem cacheitem1 = owner.audioCacheService.getItem(s);
							if(cacheitem1.isDownloaded() && !owner.isCached(s))
							{
								owner.audioCacheService.setDownloaded(s, false);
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
		boolean flag = ((Boolean)result).booleanValue();
		// The list is redrawn only if something changed and the task was not cancelled.
		if(!isCancelled() && flag)
		{
			BaseAdapter baseadapter = (BaseAdapter)owner.getListAdapter();
			if(baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
