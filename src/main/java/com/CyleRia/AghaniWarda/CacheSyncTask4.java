/*
 * Reconciles each playlist item's cache entry with the player on an AsyncTask background thread.
 * Stale downloaded flags are cleared, queued remote items are requested again on Wi-Fi, and
 * PLAYING, STREAMING and PAUSED states move to the item the service is playing. The loop stops
 * between items once the task is cancelled. onPostExecute then refreshes the list adapter on the
 * UI thread, but only if some entry changed. The audio field must be assigned before execute,
 * because the constructor leaves it null and doInBackground reads it at once.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state.
final class CacheSyncTask4 extends AsyncTask {

	protected Object doInBackground(Object[] params) {
		boolean changed = false;
		if (audio.playlist != null && audio.audioCacheService != null) {
			boolean isWifi = NetworkState.isWifi();
			if (audio.audioService != null) {
				// playing is the service's current item only when both use the same playlist;
				// otherwise playingThis is false, which alone stops any status from being set
				// below.
				boolean playingThis = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem playing = playingThis ? audio.audioService.getCurrentItem() : AudioItem.empty();
				for (int i = 0, size = audio.playlist.size(); i < size && !isCancelled(); i++) {
					AudioItem audioItem = audio.playlist.getItem(i);
					if (audioItem != null) {
						String mediaId = audioItem.getUri();
						boolean same = audioItem.isSameAs(playing);
						if (audio.audioCacheService.hasItem(mediaId)) {
							CacheItem entry = audio.audioCacheService.getItem(mediaId);
							// A cached flag stays only while isTrackCached allows it; otherwise it
							// is cleared.
							if (entry.isDownloaded() && !audio.isTrackCached(mediaId)) {
								audio.audioCacheService.setDownloaded(mediaId, false);
								changed = true;
							}
							CacheState state = entry.getState();
							// On Wi-Fi, queued remote downloadable items are requested again.
							// Local sources stay queued. This does not count as a change.
							if (isWifi && state == CacheState.QUEUED) {
								if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
									audio.audioCacheService.requestDownload(audioItem.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThis || !same)) {
								audio.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
								changed = true;
							}
						}
						// This runs even when hasItem returned false for the item. changed becomes
						// true on every run in which the current item is playing or paused, so the
						// adapter is refreshed each time.
						if (playingThis && same) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no player service, only stale downloaded flags are cleared and play states
				// are left as they are.
				for (int i = 0, size = audio.playlist.size(); i < size && !isCancelled(); i++) {
					AudioItem audioItem = audio.playlist.getItem(i);
					if (audioItem != null) {
						String mediaId = audioItem.getUri();
						if (audio.audioCacheService.hasItem(mediaId) && audio.audioCacheService.getItem(mediaId).isDownloaded()
							&& !audio.isTrackCached(mediaId)) {
							audio.audioCacheService.setDownloaded(mediaId, false);
							changed = true;
						}
					}
				}
			}
		} else if (audio.playlist != null) {
			AudioCacheService service = audio.audioCacheService;
		}
		return new Boolean(changed);
	}

	protected void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	protected void onCancelled() {}

	Audio145698 audio;

	CacheSyncTask4() {
		super();
	}
}
