package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Update list item cache status in background task
final class CacheRefreshTask4 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set before execute(); no constructor assigns it, and a null owner throws in doInBackground.
     */
    Audio145700 owner;

	@Override
	protected final Boolean doInBackground(Void... params) {
		// onPostExecute refreshes the list only when some entry changed.
		boolean updateStatus = false;
		boolean playingThisPlaylist = false;
		boolean current = false;
		AudioItem currentItem = null;
		String itemKey;
		boolean onWifi;

		// Ensure that state is valid
		if (owner.playlist != null && owner.audioCacheService != null) {
			onWifi = NetworkState.isWifi();

			// Check state of audio service -- if present
			if (owner.audioService != null) {
				// Every status change for a current item also requires playingThisPlaylist, so
				// current alone never marks an item.
				playingThisPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());

				if (playingThisPlaylist) {
					currentItem = owner.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				// Examine list items and update cache status as needed
				int playlistSize = owner.playlist.size();

				for (int i = 0; i < playlistSize; i++) {

					// Cancel stops the loop early; changes already written to the cache service
					// remain.
					if (isCancelled()) {
						break;
					}
					AudioItem item = owner.playlist.getItem(i);

					// Unlikely, but handle item retrieval failure
					if (item != null) {
						itemKey = item.getUri();
						current = item.isSameAs(currentItem);

						// Update status of cached items
						if (owner.audioCacheService.hasItem(itemKey)) {

							CacheItem cacheItem = owner.audioCacheService.getItem(itemKey);

							// Clear download status unless the item is protected
							if (cacheItem.isDownloaded()) {
								// The downloaded flag survives only when the item is protected.
								if (!Audio145700.isTrackCached(owner, itemKey)) {
									owner.audioCacheService.setDownloaded(itemKey, false);
									updateStatus = true;
								}
							}

							CacheState status = cacheItem.getState();

							// On wifi, start queued downloads of streamable items whose metadata isn't loaded
							if (onWifi && status == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									// Queued downloads start only on wifi, for streamable items
									// whose metadata is not loaded.
									owner.audioCacheService.requestDownload(item.getUri(), false, false);
								}

							} else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// Stop items that are not the service's current item
								if (!playingThisPlaylist || !current) {
									// Only the service's current item of this playlist may stay
									// PLAYING or STREAMING.
									owner.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
									updateStatus = true;
								}
							}
						}

						// If this item is current in the audio service, update status
						if (playingThisPlaylist && current) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
									updateStatus = true;
								} else {
									owner.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
									updateStatus = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
								updateStatus = true;
							}
						}
					}
				}

			// No audio service - only check download status
			} else {

				// Examine list items and update cache status as needed
				int playlistSize = owner.playlist.size();

				for (int i = 0; i < playlistSize; i++) {

					if (isCancelled()) {
						break;
					}
					AudioItem item = owner.playlist.getItem(i);

					// Unlikely, but handle item retrieval failure
					if (item != null) {
						// No audio service: play statuses are left as they are; only download
						// flags are checked.
						itemKey = item.getUri();

						// Clear download status unless the item is protected
						if (owner.audioCacheService.hasItem(itemKey) &&
								owner.audioCacheService.getItem(itemKey).isDownloaded()) {
							if (!Audio145700.isTrackCached(owner, itemKey)) {
								owner.audioCacheService.setDownloaded(itemKey, false);
								updateStatus = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(updateStatus);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Boolean changed) {
		// A cancelled task never refreshes the adapter, even if entries already changed.
		if (!isCancelled()) {
			if (changed.booleanValue()) {
				BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
				// If an adapter was retrieved, refresh views
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
