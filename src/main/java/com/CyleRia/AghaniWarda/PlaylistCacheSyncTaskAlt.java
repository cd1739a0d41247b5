/*
 * Background task that walks the owner's playlist and reconciles each item's cache entry with the
 * audio service state. It clears downloaded flags whose key fails isCached and requests queued
 * downloads when isWifi is true. It also stops stale playing or streaming entries and marks the
 * service's current item. The Boolean result tells onPostExecute whether to notify the list
 * adapter.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTaskAlt extends AsyncTask {
	/**
	 * Must be assigned before execute, because doInBackground dereferences it directly.
	 */
	Audio145775 owner;

	@Override
	protected final Object doInBackground (Object[] params) {
		boolean	updated = false;

		if (owner.playlist != null && owner.audioCacheService != null) {
			// Read once per run. It affects only QUEUED entries.
			final boolean	autoCacheEnabled = NetworkState.isWifi();

			if (owner.audioService != null) {
				final boolean onService = owner.playlist.isSamePlaylist (owner.audioService.getPlaylist());
				// Off this playlist, rows are compared against AudioItem.empty() instead of the
				// service's item.
				final AudioItem	serviceCurrent = (onService) ? owner.audioService.getCurrentItem(): AudioItem.empty();
				final int	count = owner.playlist.size();

				// Cancellation is checked before each item, so a cancelled run stops early and
				// keeps the changes already made.
				for (int ix = 0; ix < count && !isCancelled(); ++ix) {
					final AudioItem	current = owner.playlist.getItem (ix);

					if (current != null) {
						final String currentKey = current.getUri();
						final boolean	isCurrent = current.isSameAs (serviceCurrent);

						if (owner.audioCacheService.hasItem (currentKey)) {
							final CacheItem	cacheItem = owner.audioCacheService.getItem (currentKey);

							if (cacheItem.isDownloaded()) {
								// Flagged entries are cleared when the key is not a local file.
								if (!Audio145775.isCached (owner, currentKey)) {
									owner.audioCacheService.setDownloaded (currentKey, false);
									updated = true;
								}
							}

							final CacheState cacheState = cacheItem.getState();

							// A QUEUED entry on Wi-Fi requests a download only for a cacheable,
							// non-live track, and this never sets updated. Otherwise a PLAYING or
							// STREAMING entry becomes STOPPED unless it is the service's current
							// item. For example, item 2 marked PLAYING while item 5 plays becomes
							// STOPPED.
							if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
								if (current.isCacheable() && !current.getTrackType().isLiveStream())
									owner.audioCacheService.requestDownload (current.getUri(), false, false);
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
									(!onService || !isCurrent)) {
								owner.audioCacheService.setStatus (currentKey, CacheState.STOPPED);
								updated = true;
							}
						}

						// This runs even without a cache entry. isPlaying with isStreaming gives
						// STREAMING, isPlaying alone gives PLAYING, and isPaused gives PAUSED. Any
						// other state leaves the entry unchanged.
						if (onService && isCurrent) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.audioCacheService.setStatus (currentKey, CacheState.STREAMING);
									updated = true;
								} else {
									owner.audioCacheService.setStatus (currentKey, CacheState.PLAYING);
									updated = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus (currentKey, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
				// With no audio service, only the downloaded-flag cleanup runs.
				final int count = owner.playlist.size();

				for (int ix = 0; ix < count && !isCancelled(); ++ix) {
					final AudioItem	current = owner.playlist.getItem (ix);

					if (current != null) {
						final String currentKey = current.getUri();

						if (owner.audioCacheService.hasItem (currentKey)) {
							final CacheItem	cacheItem = owner.audioCacheService.getItem (currentKey);

							if (cacheItem.isDownloaded()) {
								if (!Audio145775.isCached (owner, currentKey)) {
									owner.audioCacheService.setDownloaded (currentKey, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean (updated);
	}

	@Override
	protected final void onCancelled () {
		// empty
	}

	@Override
	protected final void onPostExecute (Object result) {
		final Boolean updated = (Boolean) result;

		// A cancelled task gets onCancelled instead, so the adapter is refreshed only after a
		// finished run that changed something.
		if (!isCancelled() && updated) {
			final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
