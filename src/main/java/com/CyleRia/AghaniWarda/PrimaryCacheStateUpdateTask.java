/*
 * doInBackground walks every playlist item, edits cache entries through the cache service and
 * returns a Boolean saying whether any entry changed. onPostExecute, on the UI thread, then
 * redraws the list adapter. The work differs by whether a playback service is present.
 */
package com.CyleRia.AghaniWarda;

import android.widget.BaseAdapter;

// Brings the cache service's per-track state in line with the playlist and the current playback.
final class PrimaryCacheStateUpdateTask extends android.os.AsyncTask {
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// With no playlist or no cache service the task returns false, and the adapter is not
		// touched.
		if (audio.playlist != null && audio.cacheService != null) {
			boolean canBg = NetworkState.isWifi();
			// With no playback service only cached flags are cleared, when the owner's url check
			// fails.
			if (audio.audioService == null) {
				int count = audio.playlist.size();
				// Cancellation is checked before each item, so a cancelled run stops partway and
				// keeps its earlier changes.
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = audio.playlist.getItem(i);
					if (null != item) {
						String url = item.getUri();
						if (audio.cacheService.hasItem(url)) {
							boolean hasFile = audio.cacheService.getItem(url).isDownloaded();
							if (hasFile && !audio.isCached(url)) {
								audio.cacheService.setDownloaded(url, false);
								changed = true;
							}
						}
					}
				}
			} else {
				boolean isCurrentlyInPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// If the service holds another playlist, isCurrentlyInPlaylist is false. Every
				// PLAYING or STREAMING entry here is then set to STOPPED, and no status is pushed
				// for any item.
				AudioItem currentItem = isCurrentlyInPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = audio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = audio.playlist.getItem(i);
					if (null != item) {
						String url = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (audio.cacheService.hasItem(url)) {
							CacheItem cacheItem = audio.cacheService.getItem(url);
							boolean hasFile = cacheItem.isDownloaded();
							if (hasFile && !audio.isCached(url)) {
								audio.cacheService.setDownloaded(url, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// Queued entries start downloading only on Wi-Fi, and only for
							// cacheable items that are not live streams. Starting a download does
							// not set changed.
							if (canBg && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									audio.cacheService.requestDownload(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!isCurrentlyInPlaylist || !isCurrent) {
									audio.cacheService.setStatus(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs whether or not the item has a cache entry. For the current
						// item, a playing service sets STREAMING or PLAYING and a paused one sets
						// PAUSED; each case marks changed.
						if (isCurrentlyInPlaylist && isCurrent) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(url, CacheState.STREAMING);
								} else {
									audio.cacheService.setStatus(url, CacheState.PLAYING);
								}
								changed = true;
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(url, CacheState.PAUSED);
								changed = true;
							}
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
		Boolean val = (Boolean)result;
		if (!isCancelled() && val.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	Audio145791 audio;
}
