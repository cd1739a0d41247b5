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
		if (activity.playlist == null || activity.audioCacheService == null) {
			return Boolean.FALSE;
		}
		// Both NetworkState values are read once, so every item in this pass is judged against the
		// same pair.
		boolean connected = NetworkState.a();
		boolean allowed = NetworkState.b();
		
		boolean changed = false;
		
		if (activity.audioService != null) {
			boolean hasPlaylist = activity.playlist.b(
					activity.audioService.t());
			AudioItem currentTrack = hasPlaylist
					? activity.audioService.z()
					: AudioItem.a();
			int count = activity.playlist.c();
			for (int i = 0; i < count; ++i) {
				// A cancelled task stops mid-list. onPostExecute then ignores the result.
				if (isCancelled()) {
					break;
				}
				AudioItem itm = activity.playlist.b(i);
				if (itm == null) {
					continue;
				}
				String location = itm.b();
				boolean isCurrent = itm.a(currentTrack);
				{
					if (activity.audioCacheService.b(
							location)) {
						CacheItem cache =
								activity.audioCacheService.a(
										location);
						if (cache.c()) {
							// The c() flag is cleared when offline or when the entry fails
							// isCacheEntryValid.
							if (!connected || !activity.isCacheEntryValid(location)) {
								activity.audioCacheService.a(location, false);
								changed = true;
							}
						}
						CacheState state = cache.b();
						if (allowed
								&& state == CacheState.QUEUED) {
							if (itm.l()) {
								if (!itm.e().b()) {
									activity.audioCacheService.a(
											itm.b(), false, false);
								}
							}
						} else if ((state == CacheState.PLAYING
										|| state == CacheState.STREAMING)
								&& (!hasPlaylist || !isCurrent)) {
							activity.audioCacheService.a(
									location, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current track's state is rewritten on every pass while B() or C() holds,
					// so such a pass always reports a change.
					if (hasPlaylist && isCurrent) {
						if (activity.audioService.B()) {
							if (activity.audioService.F()) {
								activity.audioCacheService.a(
										location,
										CacheState.STREAMING);
								changed = true;
							} else {
								activity.audioCacheService.a(
										location, CacheState.PLAYING);
								changed = true;
							}
						} else if (activity.audioService.C()) {
							activity.audioCacheService.a(
									location, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		} else {
			// Without the audio service only the c() flag is checked. Playback states stay as they
			// are.
			int count = activity.playlist.c();
			for (int i = 0; i < count; ++i) {
				if (isCancelled()) {
					break;
				}
				AudioItem itm = activity.playlist.b(i);
				if (itm == null) {
					continue;
				}
				String location = itm.b();
				{
					if (activity.audioCacheService.b(
							location)) {
						CacheItem cache =
								activity.audioCacheService.a(
										location);
						if (cache.c()) {
							if (!connected
									|| !activity.isCacheEntryValid(
											location)) {
								activity.audioCacheService.a(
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
