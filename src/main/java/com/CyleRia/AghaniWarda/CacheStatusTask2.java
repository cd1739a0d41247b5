/*
 * Runs a background pass over Audio145628's playlist. It drops downloaded flags for entries whose
 * file isCachedFile no longer finds, requests queued downloads while on Wi-Fi, and aligns each
 * entry's play state with the playback service. The boxed dirty flag returned from doInBackground
 * decides in onPostExecute whether the list adapter is told its data changed.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask {
	/**
	 * The caller sets this before execute(); neither callback tolerates it being null.
	 */
	Audio145628 audio;

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean dirty = false;

		if (audio.playlist != null && audio.audioCacheService != null) {
			final boolean isWifi = NetworkState.isWifi();

			if (audio.audioService != null) {
				// isActive holds only when the service plays this very playlist. Otherwise
				// activeItem is the empty item, and the isActive test below stops any row from
				// being set to PLAYING, STREAMING or PAUSED.
				final boolean isActive = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				final AudioItem activeItem = isActive ? audio.audioService.getCurrentItem() : AudioItem.empty();

				final int adapterCount = audio.playlist.size();
				// Cancellation is polled once per item. A cancelled pass ends early, but changes
				// already made to the cache service stay in place.
				for (int i = 0; i < adapterCount && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item == null) continue;

					final String itemUrl = item.getUri();
					final boolean isCurrentItem = item.isSameAs(activeItem);

					if (audio.audioCacheService.hasItem(itemUrl)) {
						final CacheItem cacheItem = audio.audioCacheService.getItem(itemUrl);

						final boolean isCacheable = cacheItem.isDownloaded();
						// A cached entry stays cached only when isCachedFile returns true for the
						// key.
						final boolean isCached = isCacheable && audio.isCachedFile(itemUrl);

						if (isCacheable && !isCached) {
							audio.audioCacheService.setDownloaded(itemUrl, false);
							dirty = true;
						}

						final CacheState state = cacheItem.getState();
						// On Wi-Fi, queued, downloadable, non-local items are handed to requestDownload();
						// this does not set dirty.
						if (isWifi && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
								audio.audioCacheService.requestDownload(item.getUri(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActive || !isCurrentItem)) {
							// Not the active track any more
							audio.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
							dirty = true;
						}
					}

					// Placed after the STOPPED reset so that, in the same pass, the old track is
					// stopped and the current one gets STREAMING, PLAYING or PAUSED. Any other
					// player state leaves the row untouched.
					if (isActive && isCurrentItem) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
								dirty = true;
							}
							else {
								audio.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
								dirty = true;
							}
						}
						else if (audio.audioService.isPaused()) {
							audio.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
							dirty = true;
						}
					}
				}
			}
			else {
				// Without a playback service, the pass only checks files against downloaded flags;
				// play states are not touched.
				final int adapterCount = audio.playlist.size();
				for (int i = 0; i < adapterCount && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item == null) continue;

					final String itemUrl = item.getUri();
					if (audio.audioCacheService.hasItem(itemUrl)) {
						final CacheItem cacheItem = audio.audioCacheService.getItem(itemUrl);
						if (cacheItem.isDownloaded()) {
							if (!audio.isCachedFile(itemUrl)) {
								audio.audioCacheService.setDownloaded(itemUrl, false);
								dirty = true;
							}
						}
					}
				}
			}
		}
		else {
			if (audio.playlist != null) {
				final AudioCacheService service = audio.audioCacheService;
			}
		}

		// doInBackground is declared to return Object, so the flag travels boxed to onPostExecute.
		return new Boolean(dirty);
	}

	@Override
	protected final void onCancelled() { /* Do nothing */ }

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean dirty = (Boolean)result;
		// Nothing is refreshed when the task was cancelled or no entry changed. Otherwise the
		// adapter, if present, is notified on the UI thread.
		if (!isCancelled() && dirty.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
