/*
 * Background task that brings the cache service's per-track records in line with the playlist of
 * an Audio145686 screen, returning whether any record changed. With a playback service, it
 * rechecks downloaded files, starts queued downloads on Wi-Fi, stops stale PLAYING or STREAMING
 * states and re-marks the current track. Without one, it only rechecks downloaded files.
 * onPostExecute redraws the list only on a true result.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStateUpdateTask extends AsyncTask {

	/**
	 * Must be set before execute(); it is not set in any constructor.
	 */
	Audio145686 audio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if (audio.playlist != null && audio.audioCacheService != null) {
			// Read once, so the whole pass uses one Wi-Fi answer.
			boolean isWifi = NetworkState.isWifi();
			
			if (audio.audioService != null) {
				
				final boolean isPlayingPlaylist = audio.playlist
						.isSamePlaylist(audio.audioService.getPlaylist());
				// When another playlist is playing, isCurrentTrack is compared against an empty
				// item, and the isPlayingPlaylist test below keeps it from taking effect.
				AudioItem currentlyPlaying = isPlayingPlaylist ? audio.audioService
						.getCurrentItem() : AudioItem.empty();
				// The size is read once at the start, and isCancelled() is checked before each
				// item, so a cancel stops the pass between items.
				for (int index = 0, count = audio.playlist.size(); index < count && !isCancelled(); index++) {
					AudioItem playlistItem = audio.playlist.getItem(index);
					if (playlistItem != null) {
						final String cacheKey = playlistItem.getUri();
						final boolean isCurrentTrack = playlistItem
								.isSameAs(currentlyPlaying);

						if (audio.audioCacheService.hasItem(cacheKey)) {
							final CacheItem cacheItem = audio.audioCacheService
									.getItem(cacheKey);
							if (cacheItem.isDownloaded()) {
								
								// An entry whose file is no longer cached is marked unavailable.
								final boolean isValidUrl = Audio145686.isCached(audio, cacheKey);
								if (!isValidUrl) {
									audio.audioCacheService.setDownloaded(cacheKey, false);
									changed = true;
								}
							}
							final CacheState cacheState = cacheItem.getState();
							// A queued item is fetched only on Wi-Fi and only if it is cacheable
							// and not a live stream. Off Wi-Fi, a queued item just stays queued.
							if (isWifi
									&& cacheState == CacheState.QUEUED) {
								if (playlistItem.isCacheable()
										&& !playlistItem.getTrackType().isLiveStream()) {
									audio.audioCacheService.requestDownload(playlistItem
											.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
									&& (!isPlayingPlaylist || !isCurrentTrack)) {
								// Example: track A is PLAYING, then B starts; A is no longer
								// current, so A becomes STOPPED.
								audio.audioCacheService.setStatus(cacheKey,
										CacheState.STOPPED);
								changed = true;
							}
						}
						// Runs after that reset whether or not hasItem() matched, so the current
						// track is set again to STREAMING, PLAYING or PAUSED.
						if (isPlayingPlaylist && isCurrentTrack) {
							// isPlaying is tested before isPaused. If neither holds, the status
							// set above stays.
							if (audio.audioService.isPlaying()) {
								if (audio.audioService
										.isStreaming()) {
									audio.audioCacheService
											.setStatus(
													cacheKey,
													CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService
											.setStatus(cacheKey,
													CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(cacheKey,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				
				for (int index = 0, count = audio.playlist.size(); index < count && !isCancelled(); index++) {
					AudioItem playlistItem = audio.playlist.getItem(index);
					if (playlistItem != null) {
						final String cacheKey = playlistItem.getUri();
						
						if (audio.audioCacheService.hasItem(cacheKey)) {
							final CacheItem cacheItem = audio.audioCacheService
									.getItem(cacheKey);
							if (cacheItem.isDownloaded()) {
								final boolean isValidUrl = Audio145686.isCached(audio, cacheKey);
								if (!isValidUrl) {
									audio.audioCacheService.setDownloaded(cacheKey, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		// Boxed so that onPostExecute receives it as an Object.
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// A cancelled run never redraws the list, even if records changed.
		if (!isCancelled() && changed) {
			ListAdapter listAdapter = audio.getListAdapter();
			// The cast assumes the adapter is a BaseAdapter.
			if (listAdapter != null) {
				((BaseAdapter)listAdapter).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Cancelling keeps every status already written during the pass.
	 */
	@Override
	protected final void onCancelled() {
		
	}

}
