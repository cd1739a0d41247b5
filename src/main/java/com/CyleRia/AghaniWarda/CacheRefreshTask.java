/*
 * Walks the activity's playlist off the UI thread, bringing each item's AudioCacheService entry in
 * line with the player. It returns a Boolean telling whether any entry changed, and onPostExecute
 * asks the list adapter to redraw when one did. The activity field has no constructor and must be
 * set before execute, because doInBackground dereferences it at once.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask extends AsyncTask {
	Audio145633 activity;
	
	@Override
	protected final Object doInBackground(Object... params) {
		boolean updateList = false;
		// Without a playlist or a cache service nothing is checked and false is returned, so no
		// redraw follows.
		if (activity.playlist == null || activity.audioCacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService audioCacheService = activity.audioCacheService;
			}
			return new Boolean(false);
		}
		boolean mobileNetworkAllowed = NetworkState.isMobileNetworkAllowed();
		if (activity.audioService != null) {
			// An item counts as playing only when the service holds this same playlist; otherwise
			// items are compared with AudioItem.empty().
			boolean isQueuedPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			AudioItem playingItem = isQueuedPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
			int audioItemCount = activity.playlist.getItemCount();
			for (int i = 0; i < audioItemCount; i++) {
				// After a cancel the loop stops, and AsyncTask calls onCancelled, which does
				// nothing, instead of onPostExecute.
				if (isCancelled()) {
					break;
				}
				AudioItem audioItem = activity.playlist.getItem(i);
				if (audioItem != null) {
					String audioItemUrl = audioItem.getUrl();
					boolean audioItemIsPlaying = audioItem.isSameItem(playingItem);
					if (activity.audioCacheService.contains(audioItemUrl)) {
						CacheItem cacheState = activity.audioCacheService.get(audioItemUrl);
						// An available entry stays available only while the URL is a supported
						// podcast. Entries already unavailable are left alone.
						boolean cachedAndIsConnected = !cacheState.isAvailable()
								|| activity.isSupportedPodcast(audioItemUrl);
						if (!cachedAndIsConnected) {
							activity.audioCacheService.setAvailable(audioItemUrl, false);
							updateList = true;
						}
						CacheState audioCacheState = cacheState.getState();
						// QUEUED entries start caching only when mobile network use is allowed and
						// the item is cacheable and not local.
						if (mobileNetworkAllowed && audioCacheState == CacheState.QUEUED) {
							if (audioItem.isCacheable()) {
								if (!audioItem.getLocation().isLocal()) {
									activity.audioCacheService.startCaching(audioItem.getUrl(), false, false);
								}
							}
						} else if (audioCacheState == CacheState.PLAYING || audioCacheState == CacheState.STREAMING) {
							// A PLAYING or STREAMING mark left on an item that is not the current
							// one, or that comes from another playlist, drops back to STOPPED.
							if (!isQueuedPlaylist || !audioItemIsPlaying) {
								activity.audioCacheService.setState(audioItemUrl, CacheState.STOPPED);
								updateList = true;
							}
						}
					}
					// The current item then takes the live state: STREAMING or PLAYING while
					// playing, PAUSED while paused, and no change otherwise. This step runs
					// whether or not the URL had an entry.
					if (isQueuedPlaylist && audioItemIsPlaying) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setState(audioItemUrl, CacheState.STREAMING);
							} else {
								activity.audioCacheService.setState(audioItemUrl, CacheState.PLAYING);
							}
							updateList = true;
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setState(audioItemUrl, CacheState.PAUSED);
							updateList = true;
						}
					}
				}
			}
		} else {
			// With no audio service only availability is checked, by the same rule as above.
			int playlistItemCount = activity.playlist.getItemCount();
			for (int j = 0; j < playlistItemCount; j++) {
				if (isCancelled()) {
					break;
				}
				AudioItem playlistItem = activity.playlist.getItem(j);
				if (playlistItem != null) {
					String playlistItemUrl = playlistItem.getUrl();
					if (activity.audioCacheService.contains(playlistItemUrl)) {
						CacheItem playlistCacheState = activity.audioCacheService.get(playlistItemUrl);
						boolean filePresent = playlistCacheState.isAvailable();
						boolean overMobileOK = false;
						if (filePresent) {
							if (activity.isSupportedPodcast(playlistItemUrl)) {
								overMobileOK = true;
							} else {
								overMobileOK = false;
							}
						} else {
							overMobileOK = true;
						}
						if (!overMobileOK) {
							activity.audioCacheService.setAvailable(playlistItemUrl, false);
							updateList = true;
						}
					}
				}
			}
		}
		
		return new Boolean(updateList);
	}
	
	@Override
	protected final void onCancelled() {
		// ignored
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean updateList = (Boolean) result;
		if (!isCancelled() && updateList.booleanValue()) {
			ListAdapter listAdapter = activity.getListAdapter();
			if (listAdapter != null) {
				((BaseAdapter) listAdapter).notifyDataSetChanged();
			}
		}
	}
}
