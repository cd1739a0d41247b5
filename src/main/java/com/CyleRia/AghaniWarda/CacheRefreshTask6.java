package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that syncs the cache states of the playlist items
 * with the player state and refreshes the list when something changed.
 */
final class CacheRefreshTask6 extends AsyncTask {
	
	Audio145703 activity;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// Returns FALSE, so no list refresh happens, when either the playlist or the cache service
		// is missing.
		if (activity.playlist == null || activity.cacheService == null) {
			return Boolean.FALSE;
		}
		// The NetworkState value is read once, so every item in this pass is judged against the
		// same value.
		boolean allowed = NetworkState.isWifi();
		
		boolean changed = false;
		
		if (activity.audioService != null) {
			boolean hasPlaylist = activity.playlist.isSamePlaylist(
					activity.audioService.getPlaylist());
			AudioItem currentTrack = hasPlaylist
					? activity.audioService.getCurrentItem()
					: AudioItem.empty();
			int count = activity.playlist.size();
			for (int i = 0; i < count; ++i) {
				// A cancelled task stops mid-list. onPostExecute then ignores the result.
				if (isCancelled()) {
					break;
				}
				AudioItem itm = activity.playlist.getItem(i);
				if (itm == null) {
					continue;
				}
				String location = itm.getUri();
				boolean isCurrent = itm.isSameAs(currentTrack);
				{
					if (activity.cacheService.hasItem(
							location)) {
						CacheItem cache =
								activity.cacheService.getItem(
										location);
						if (cache.isDownloaded()) {
							// The downloaded flag is cleared when the entry is not cached.
							if (!activity.isTrackCached(location)) {
								activity.cacheService.setDownloaded(location, false);
								changed = true;
							}
						}
						CacheState state = cache.getState();
						if (allowed
								&& state == CacheState.QUEUED) {
							if (itm.isCacheable()) {
								if (!itm.getTrackType().isLiveStream()) {
									activity.cacheService.requestDownload(
											itm.getUri(), false, false);
								}
							}
						} else if ((state == CacheState.PLAYING
										|| state == CacheState.STREAMING)
								&& (!hasPlaylist || !isCurrent)) {
							activity.cacheService.setStatus(
									location, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current track's state is rewritten on every pass while isPlaying() or isPaused() holds,
					// so such a pass always reports a change.
					if (hasPlaylist && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setStatus(
										location,
										CacheState.STREAMING);
								changed = true;
							} else {
								activity.cacheService.setStatus(
										location, CacheState.PLAYING);
								changed = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.cacheService.setStatus(
									location, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		} else {
			// Without the audio service only the downloaded flag is checked. Playback states stay as they
			// are.
			int count = activity.playlist.size();
			for (int i = 0; i < count; ++i) {
				if (isCancelled()) {
					break;
				}
				AudioItem itm = activity.playlist.getItem(i);
				if (itm == null) {
					continue;
				}
				String location = itm.getUri();
				{
					if (activity.cacheService.hasItem(
							location)) {
						CacheItem cache =
								activity.cacheService.getItem(
										location);
						if (cache.isDownloaded()) {
							if (!activity.isTrackCached(
									location)) {
								activity.cacheService.setDownloaded(
										location, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// A cancelled task never refreshes the list, even if items changed.
		if (!isCancelled()) {
			if (((Boolean) result).booleanValue()) {
				BaseAdapter adapter =
						(BaseAdapter)
								activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
