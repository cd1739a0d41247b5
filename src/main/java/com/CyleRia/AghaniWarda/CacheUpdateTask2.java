/*
 * Checks the cache entries for the activity's playlist against the files on disk and, when a
 * playback service is bound, against what that service is playing. doInBackground returns true if
 * any entry changed. onPostExecute then runs on the main thread and asks the list adapter to
 * redraw. The activity field is not set by a constructor, so the caller must assign it before the
 * task runs, because doInBackground reads its playlist and services.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask2 extends
		AsyncTask<Object, Integer, Boolean> {
	Audio145693 activity;

	protected final Boolean doInBackground(Object[] p) {
		boolean changed = false;
		// Without a playlist or a cache service there is nothing to compare, so the result is
		// false and the list is not redrawn.
		if (activity.playlist == null || activity.audioCacheService == null) {
			return false;
			}
		

		// The network state is read once, so every item in this pass is judged against the same
		// Wi-Fi state.
		boolean wifi = NetworkState.isWifi();

		if (activity.audioService != null) {
			boolean sameList = activity.playlist
					.isSamePlaylist(activity.audioService.getPlaylist());

			// When the service holds another list, sameItem is never acted on alone, because the
			// status update below also requires sameList.
			AudioItem currentItem = sameList ? activity.audioService
					.getCurrentItem() : AudioItem.empty();

					int count = activity.playlist.size();
					// The loop stops early once the task is cancelled, but any changes already
					// made stay in the cache service.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;

						String itemKey = item.getUri();

						// Compared against the service's current item to decide which entry may
						// keep a playing state.
						boolean sameItem = item.isSameAs(currentItem);
						boolean downloaded;

						if (activity.audioCacheService.hasItem(itemKey)) {
							CacheItem ci = activity.audioCacheService.getItem(itemKey);
							if (ci.isDownloaded()) {
								// A downloaded entry whose file is no longer cached is marked as
								// not downloaded.
								downloaded = activity.isCached(itemKey);
								if (!downloaded) {
									activity.audioCacheService.setDownloaded(itemKey, false);
									changed = true;
									}
								}

							CacheState cacheState = ci.getState();
							// On Wi-Fi, a queued item is requested only if it is cacheable and
							// not a live stream.
							if (wifi && cacheState == CacheState.QUEUED) {

								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									activity.audioCacheService.requestDownload(item.getUri(), false, false);
									}
								} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// ensure state is updated
								if (!sameList || !sameItem) {
									// For example, after playback moves from the first item to the
									// second, the first item's leftover PLAYING mark is reset to
									// STOPPED here.
									activity.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
									changed = true;
									}
								}
							}

						// The service's current item takes its state from the service: STREAMING
						// or PLAYING while it plays, PAUSED while it is paused, otherwise
						// unchanged. This happens even if the cache has no entry for that key.
						// Because changed is set on every such call, the list redraws on each pass
						// while an item plays.
						if (sameList && sameItem) {
							// service may be playing
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
									changed = true;
									} else {
									activity.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
									changed = true;
									}
								} else if (activity.audioService.isPaused()) {
								// must be paused
								activity.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
								changed = true;
								}
							}

						}
					} else {
					// no audio service, so no playback status to check

					// find unexpectedly deleted files
					int count = activity.playlist.size();
					// Without the playback service only the on-disk check runs, and playback
					// states are left as they are.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;

						String itemKey = item.getUri();

						if (activity.audioCacheService.hasItem(itemKey)) {
							CacheItem ci = activity.audioCacheService.getItem(itemKey);
							if (ci.isDownloaded()) {
								boolean downloaded = activity.isCached(itemKey);
								if (!downloaded) {
									activity.audioCacheService.setDownloaded(itemKey, false);
									changed = true;
									}
								}
							}
						}

					}

		return changed;
		}

	protected final void onCancelled() {
		}

	protected final void onPostExecute(Boolean result) {
		// A cancelled task or a pass with no changes leaves the list as it is drawn.
		if (!isCancelled() && result.booleanValue()) {
	 		BaseAdapter playlistAdapter = (BaseAdapter) activity.getListAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.notifyDataSetChanged();
				}
			}
		}
	}
