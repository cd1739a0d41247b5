/*
 * Reconciles the cache entries of Audio145629's playlist with the files on disk and with the
 * playback service, off the UI thread. doInBackground walks every playlist item. It clears
 * downloaded flags whose files are gone, requests downloads for queued items on Wi-Fi, and
 * rewrites PLAYING, STREAMING, PAUSED or STOPPED states. It returns whether anything changed, and
 * onPostExecute uses that to refresh the list adapter.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusRefreshTask extends AsyncTask {
	/**
	 * Must be assigned before execute(), because both doInBackground and onPostExecute dereference
	 * it.
	 */
	Audio145629 audio;
	
	@Override
	protected final Object doInBackground(final Object... params) {
		boolean dirty = false;
		
		if (audio.playlist != null && audio.cacheService != null) {
			final boolean isWifi = NetworkState.isWifi();
			
			if (audio.audioService != null) {
				// With a different playlist, activeItem is AudioItem.empty(), so isSameAs always
				// gets an argument. The isActive test further down still keeps rows of an inactive
				// playlist from being marked as playing or paused.
				final boolean isActive = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				final AudioItem activeItem = isActive ? audio.audioService.getCurrentItem() : AudioItem.empty();

				final int adapterCount = audio.playlist.size();
				// isCancelled() is checked before each item, so a cancelled task stops early, and
				// dirty keeps whatever was set up to that point.
				for (int i = 0; i < adapterCount && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item == null) continue;

					final String itemUrl = item.getUri();
					final boolean isCurrentItem = item.isSameAs(activeItem);

					if (audio.cacheService.hasItem(itemUrl)) {
						final CacheItem cacheItem = audio.cacheService.getItem(itemUrl);

						final boolean isCacheable = cacheItem.isDownloaded();
						// A cached entry stays cached only when isCached returns true for the
						// key.
						final boolean isCached = isCacheable && audio.isCached(itemUrl);

						if (isCacheable && !isCached) {
							audio.cacheService.setDownloaded(itemUrl, false);
							dirty = true;
						}

						final CacheState state = cacheItem.getState();
						// On Wi-Fi, queued, downloadable, non-local items are handed to requestDownload();
						// this does not set dirty.
						if (isWifi && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
								audio.cacheService.requestDownload(item.getUri(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActive || !isCurrentItem)) {
							// Not the active track any more
							audio.cacheService.setStatus(itemUrl, CacheState.STOPPED);
							dirty = true;
						}
					}
					
					// This runs whether or not the item has a cache entry. It comes after the
					// STOPPED reset, so one pass can clear a stale PLAYING row and mark the new
					// current row. A row that is neither playing nor paused keeps its state.
					if (isActive && isCurrentItem) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.cacheService.setStatus(itemUrl, CacheState.STREAMING);
								dirty = true;
							}
							else {
								audio.cacheService.setStatus(itemUrl, CacheState.PLAYING);
								dirty = true;
							}
						}
						else if (audio.audioService.isPaused()) {
							audio.cacheService.setStatus(itemUrl, CacheState.PAUSED);
							dirty = true;
						}
					}
				}
			}
			else {
				// With no playback service bound, only the downloaded flags are checked and play
				// states are left as they are.
				final int adapterCount = audio.playlist.size();
				for (int i = 0; i < adapterCount && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item == null) continue;
					
					final String itemUrl = item.getUri();
					if (audio.cacheService.hasItem(itemUrl)) {
						final CacheItem cacheItem = audio.cacheService.getItem(itemUrl);
						if (cacheItem.isDownloaded()) {
							if (!audio.isCached(itemUrl)) {
								audio.cacheService.setDownloaded(itemUrl, false);
								dirty = true;
							}
						}
					}
				}
			}
		}
		else {
			if (audio.playlist != null) {
				final AudioCacheService service = audio.cacheService;
			}
		}
		
		// The flag is boxed because the untyped AsyncTask hands onPostExecute an Object, which is
		// cast back to Boolean there.
		return new Boolean(dirty);
	}
	
	@Override
	protected final void onCancelled() { /* Do nothing */ }
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean dirty = (Boolean)result;
		// A cancelled task, or a pass that changed nothing, skips the refresh. onPostExecute runs
		// on the UI thread, so notifyDataSetChanged is safe to call here.
		if (!isCancelled() && dirty.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
