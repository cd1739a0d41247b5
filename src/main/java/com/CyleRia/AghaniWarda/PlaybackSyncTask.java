/*
 * Runs on an AsyncTask worker thread to align each playlist item's cache entry with what the
 * player service reports. Without a service, only stale downloaded flags are dropped. With one, it
 * also re-requests queued downloads on Wi-Fi and moves playback states to the current item. A true
 * result makes onPostExecute refresh the list adapter on the UI thread. The audio field must be
 * set before execute, because doInBackground dereferences it.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state.
final class PlaybackSyncTask extends AsyncTask {
	
	protected Object doInBackground(Object[] params) {
		boolean changed = false;

		if (audio.playlist != null && audio.cacheService != null) {
			boolean isWifi = NetworkState.isWifi();
			if (audio.audioService != null) {
				// When the service plays some other playlist, the empty item stands in for the
				// current one and playingThis stays false, so no item gets a play state.
				boolean playingThis = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem playing = playingThis ? audio.audioService.getCurrentItem() : AudioItem.empty();
				for (int i = 0, size = audio.playlist.size(); i < size && !isCancelled(); i++) {
					AudioItem audioItem = audio.playlist.getItem(i);
					if (audioItem != null) {
						String mediaId = audioItem.getUri();
						boolean same = audioItem.isSameAs(playing);
						
						if (audio.cacheService.hasItem(mediaId)) {
							CacheItem entry = audio.cacheService.getItem(mediaId);
							// A cached flag stays only while isCached allows it.
							if (entry.isDownloaded() && !audio.isCached(mediaId)) {
								audio.cacheService.setDownloaded(mediaId, false);
								changed = true;
							}
							CacheState state = entry.getState();
							// On Wi-Fi, queued remote downloadable items are requested again. Local
							// ones stay, and the list is not refreshed for this.
							if (isWifi && state == CacheState.QUEUED) {
								if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
									audio.cacheService.requestDownload(audioItem.getUri(), false, false);
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(playingThis && same)) {
								// Example: C shows STREAMING but the service has moved to D. C
								// becomes STOPPED here, and D is then given STREAMING, PLAYING or
								// PAUSED below.
								audio.cacheService.setStatus(mediaId, CacheState.STOPPED);
								changed = true;
							}
						}
						// The status is written even when the item has no cache entry, and changed
						// is set on every run while the current item plays or pauses.
						if (playingThis && same) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(mediaId, CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(mediaId, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(mediaId, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Only the downloaded flag is checked here; play states stay untouched until a
				// service is available.
				for (int i = 0, size = audio.playlist.size(); i < size && !isCancelled(); i++) {
					AudioItem audioItem = audio.playlist.getItem(i);
					if (audioItem != null) {
						String mediaId = audioItem.getUri();
						if (audio.cacheService.hasItem(mediaId)) {
							if (audio.cacheService.getItem(mediaId).isDownloaded() && !audio.isCached(mediaId)) {
								audio.cacheService.setDownloaded(mediaId, false);
								changed = true;
							}
						}
					}
				}
			}
		} else if (audio.playlist != null) {
			AudioCacheService service = audio.cacheService;
		}
		
		return new Boolean(changed);
	}

	protected void onPostExecute(Object changeObj) {
		Boolean changed = (Boolean) changeObj;
		
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	protected void onCancelled() {}

	Audio145699 audio;

	PlaybackSyncTask() {
		super();
	}
}
