/*
 * Background task that walks the owner's playlist and reconciles each item's cache entry with the
 * audio service. It clears stale flags, starts queued downloads and marks playing, streaming,
 * paused or stopped states. doInBackground reports whether any entry changed. onPostExecute then
 * refreshes the list adapter only on change. Without a service, only the flag cleanup runs.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask {
	/**
	 * Set by the caller before execute. doInBackground dereferences it with no null check.
	 */
	Audio145715 owner;

	@Override
	protected final Object doInBackground (Object[] params) {
		boolean	updated = false;

		if (owner.playlist != null && owner.audioCacheService != null) {
			// Read once per run. It gates only the queued-download branch.
			final boolean	autoCacheEnabled = NetworkState.b();

			if (owner.audioService != null) {
				// When the owner's playlist is not the service's, every item is compared against
				// AudioItem.a() instead of the service's current item.
				final boolean onService = owner.playlist.b (owner.audioService.t());
				final AudioItem	serviceCurrent = (onService) ? owner.audioService.z(): AudioItem.a();
				final int	count = owner.playlist.c();

				// isCancelled is checked per item, so cancelling stops between items and keeps the
				// changes already made.
				for (int ix = 0; ix < count && !isCancelled(); ++ix) {
					final AudioItem	current = owner.playlist.b (ix);

					if (current != null) {
						final String currentKey = current.b();
						final boolean	isCurrent = current.a (serviceCurrent);

						if (owner.audioCacheService.b (currentKey)) {
							final CacheItem	cacheItem = owner.audioCacheService.a (currentKey);

							if (cacheItem.c()) {
								// Flagged entries are cleared when the key is not a local file.
								if (!owner.isLocalFile (currentKey)) {
									owner.audioCacheService.a (currentKey, false);
									updated = true;
								}
							}

							final CacheState cacheState = cacheItem.b();

							// With the gate on, a QUEUED entry calls a(key, false, false) only
							// when l() is true and e().b() is false, and this never sets updated.
							// Otherwise a PLAYING or STREAMING entry becomes STOPPED unless it is
							// the service's current item. For example, item 2 marked PLAYING while
							// the service plays item 5 becomes STOPPED.
							if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
								if (current.l() && !current.e().b())
									owner.audioCacheService.a (current.b(), false, false);
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
									(!onService || !isCurrent)) {
								owner.audioCacheService.a (currentKey, CacheState.STOPPED);
								updated = true;
							}
						}

						// The service's current item is marked even without a cache entry. It
						// becomes STREAMING when B() and F() are true, PLAYING when only B() is,
						// and PAUSED when C() is. With none true it is left as is.
						if (onService && isCurrent) {
							if (owner.audioService.B()) {
								if (owner.audioService.F()) {
									owner.audioCacheService.a (currentKey, CacheState.STREAMING);
									updated = true;
								} else {
									owner.audioCacheService.a (currentKey, CacheState.PLAYING);
									updated = true;
								}
							} else if (owner.audioService.C()) {
								owner.audioCacheService.a (currentKey, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
				// Without a service, only flagged entries whose key fails isLocalFile are cleared.
				final int count = owner.playlist.c();

				for (int ix = 0; ix < count && !isCancelled(); ++ix) {
					final AudioItem	current = owner.playlist.b (ix);

					if (current != null) {
						final String currentKey = current.b();

						if (owner.audioCacheService.b (currentKey)) {
							final CacheItem	cacheItem = owner.audioCacheService.a (currentKey);

							if (cacheItem.c()) {
								if (!owner.isLocalFile (currentKey)) {
									owner.audioCacheService.a (currentKey, false);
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

		// A cancelled task gets onCancelled instead, which does nothing, so the adapter is
		// notified only after a completed run that changed something.
		if (!isCancelled() && updated) {
			final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
