package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags in line with connectivity and playback, returning a
 * Boolean that tells whether the list must redraw.
 */
final class CacheRefreshTask7
extends AsyncTask<Object, Integer, Object>
{
	@Override
	protected final Object doInBackground(Object... params)
	{
		boolean refreshAdapter;
		
		// Without a playlist or a cache service nothing is checked and false comes back.
		if (audio.playlist != null && audio.audioCacheService != null)
		{
			// Read once per pass, so a connectivity change mid-loop goes unseen.
			boolean wifiAvailable = NetworkState.isWifi();
			
			if (audio.audioService != null)
			{
				//we don't trust service's current playback state, so cross-check it against current playlist to see if true
				boolean currentServiceItem = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

				//if item in service is in same playlist, that's the item to check
				AudioItem item = currentServiceItem ? audio.audioService.getCurrentItem() : AudioItem.empty();

				int count = audio.playlist.size();
				refreshAdapter = false;
				
				// isCancelled is checked at each index, so a cancelled pass stops part way and
				// keeps the changes already made.
				for (int index = 0; index < count && isCancelled() == false; index++)
				{
					AudioItem currentItem = audio.playlist.getItem(index);
					
					if (currentItem != null)
					{
						String itemFile = currentItem.getUri();
						// Counts only together with currentServiceItem; if the service plays
						// another playlist, no row takes a playback status.
						boolean matchesServiceItem = currentItem.isSameAs(item);

						//only items with cache information need these checks
						if (audio.audioCacheService.hasItem(itemFile) == true)
						{
							CacheItem cacheItem = audio.audioCacheService.getItem(itemFile);

							//a downloaded file we can no longer reach
							if (cacheItem.isDownloaded() == true && !audio.isCached(itemFile))
							{
								//set cache item as not downloaded
								audio.audioCacheService.setDownloaded(itemFile, false);
								refreshAdapter = true;
							}

							// A QUEUED row on WIFI never reaches the reset; a download is
							// requested only for downloadable rows that are not live streams.
							CacheState status = cacheItem.getState();

							if (wifiAvailable == true && status == CacheState.QUEUED)
							{
								//queued items get downloaded while on WIFI
								if (currentItem.isCacheable() == true && currentItem.getTrackType().isLiveStream() == false)
									audio.audioCacheService.requestDownload(currentItem.getUri(), false, false);
							}
							//stream or play in progress, but not in use: clear it
							else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (currentServiceItem == false || matchesServiceItem == false))
							{
								//reset its status
								audio.audioCacheService.setStatus(itemFile, CacheState.STOPPED);
								refreshAdapter = true;
							}
						}
						
						//update cache status to reflect any playback in progress
						if (currentServiceItem == true && matchesServiceItem == true)
						{
							if (audio.audioService.isPlaying() == true)
							{
								if (audio.audioService.isStreaming() == true)
								{
									//add to streaming items
									audio.audioCacheService.setStatus(itemFile, CacheState.STREAMING);
									refreshAdapter = true;
								}
								else
								{
									audio.audioCacheService.setStatus(itemFile, CacheState.PLAYING);
									refreshAdapter = true;
								}
							}
							else if (audio.audioService.isPaused() == true)
							{
								audio.audioCacheService.setStatus(itemFile, CacheState.PAUSED);
								refreshAdapter = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service only unreachable downloads are corrected; playback
				// statuses stay as they are.
				AudioItem currentItem = null;

				int count = audio.playlist.size();
				refreshAdapter = false;

				for (int index = 0; index < count && isCancelled() == false; index++)
				{
					currentItem = audio.playlist.getItem(index);
					
					if (currentItem != null)
					{
						String itemFile = currentItem.getUri();

						//a downloaded file we can no longer reach
						if (audio.audioCacheService.hasItem(itemFile) == true && audio.audioCacheService.getItem(itemFile).isDownloaded() == true && !audio.isCached(itemFile))
						{
							//set cache item as not downloaded
							audio.audioCacheService.setDownloaded(itemFile, false);
							refreshAdapter = true;
						}
					}
				}
			}
		}
		else
			refreshAdapter = false;
		
		return refreshAdapter;
	}
	
	
	@Override
	protected final void onCancelled() { }
	
	
	@Override
	protected final void onPostExecute(Object rawResult)
	{
		// doInBackground always returns a Boolean, so this unboxing never meets null.
		Boolean result = (Boolean)rawResult;
		
		// A cancelled pass never redraws, even if it changed flags before stopping; onCancelled
		// does nothing either.
		if (isCancelled() == false && result == true)
		{
			//pretty much the only way this will occur, update display
			BaseAdapter itemAdapter = (BaseAdapter)audio.getListAdapter();

			if (itemAdapter != null)
				itemAdapter.notifyDataSetChanged();
		}
	}
	Audio145707 audio;
}
