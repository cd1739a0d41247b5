/*
 * Brings the cache service's records for each playlist item in line with the player, off the UI
 * thread. In the background it clears downloaded flags when shouldFetchInfo returns false. With an
 * audio service present, it also queues Wi-Fi downloads, resets stale playing or streaming marks
 * and stamps the current item's state. It returns whether anything changed, and onPostExecute
 * redraws the list only then, and only if the task was not cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTask extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground dereferences it without a null check.
	 */
	Audio145780 playlistActivity;

	protected final void onCancelled() { }

	protected final Object doInBackground(Object[] params)
	{
		boolean needRefresh = false;
		if (this.playlistActivity.playlist != null && this.playlistActivity.cacheService != null)
		{
			boolean onWifi = NetworkState.isWifi();
			if (this.playlistActivity.audioService != null)
			{
				// When the service is playing another playlist, every PLAYING or STREAMING mark is
				// reset to STOPPED and no item is stamped as current.
				boolean playingFromThis = this.playlistActivity.playlist.isSamePlaylist(this.playlistActivity.audioService.getPlaylist());
				AudioItem currentItem;
				if (playingFromThis) currentItem = this.playlistActivity.audioService.getCurrentItem(); else currentItem = AudioItem.empty();
				int count = this.playlistActivity.playlist.size();
				// Cancellation is checked on every pass, so a cancelled task stops early with the
				// changes made so far.
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					AudioItem item = this.playlistActivity.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);

						if (this.playlistActivity.cacheService.hasItem(key))
						{
							CacheItem cacheItem = this.playlistActivity.cacheService.getItem(key);
							boolean isDownloaded = cacheItem.isDownloaded();
							// The downloaded flag survives only when shouldFetchInfo is true for
							// this key.
							boolean hasTimestamp = this.playlistActivity.shouldFetchInfo(key);
							if (isDownloaded && !hasTimestamp) { this.playlistActivity.cacheService.setDownloaded(key, false); needRefresh = true; }

							CacheState state = cacheItem.getState();
							// A QUEUED item is requested only on Wi-Fi, and only if it is
							// cacheable and not a live stream. This branch leaves needRefresh
							// unchanged.
							if (onWifi && state == CacheState.QUEUED) { if (item.isCacheable() && !item.getTrackType().isLiveStream()) this.playlistActivity.cacheService.requestDownload(item.getUri(), false, false); }
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING) { if (!playingFromThis || !isCurrent) { this.playlistActivity.cacheService.setStatus(key, CacheState.STOPPED); needRefresh = true; } }
						}

						if (playingFromThis && isCurrent)
						{
							if (this.playlistActivity.audioService.isPlaying())
							{
								if (this.playlistActivity.audioService.isStreaming()) { this.playlistActivity.cacheService.setStatus(key, CacheState.STREAMING); needRefresh = true; }
								else { this.playlistActivity.cacheService.setStatus(key, CacheState.PLAYING); needRefresh = true; }
							}
							else if (this.playlistActivity.audioService.isPaused()) { this.playlistActivity.cacheService.setStatus(key, CacheState.PAUSED); needRefresh = true; }
						}
					}
				}
			}
			else
			{
				// Without an audio service, only the downloaded-flag check runs and no status is
				// changed.
				int count = this.playlistActivity.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					AudioItem item = this.playlistActivity.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						if (this.playlistActivity.cacheService.hasItem(key))
						{
							CacheItem cacheItem = this.playlistActivity.cacheService.getItem(key);
							boolean isDownloaded = cacheItem.isDownloaded();
							boolean hasTimestamp = this.playlistActivity.shouldFetchInfo(key);
							if (isDownloaded && !hasTimestamp) { this.playlistActivity.cacheService.setDownloaded(key, false); needRefresh = true; }
						}
					}
				}
			}
		}
		return new Boolean(needRefresh);
	}

	protected final void onPostExecute(Object result)
	{
		boolean needRefresh = (Boolean)result;
		if (this.isCancelled()) return;
		if (needRefresh)
		{
			BaseAdapter adapter = (BaseAdapter)this.playlistActivity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
