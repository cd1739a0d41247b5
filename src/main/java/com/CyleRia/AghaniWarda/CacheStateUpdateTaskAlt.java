/*
 * Background pass over Audio145712's playlist that brings each item's cache record, keyed by its
 * URI, in line with disk and the player: it clears downloaded flags whose file isCached no longer
 * finds, requests queued downloads, and sets PLAYING, STREAMING, PAUSED or STOPPED, returning
 * whether any record changed. onPostExecute then redraws the list adapter. The audio field must be
 * set before the task runs, and a null playlist or audioCacheService makes it return false without
 * work.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTaskAlt extends AsyncTask {
	Audio145712 audio;
	protected final Object doInBackground( Object[] par1 ) {
		CacheItem item;
		CacheState cacheState;
		boolean invalidate = false;

		if ( audio.playlist == null || audio.audioCacheService == null ) {
			if ( audio.playlist != null ) {
				AudioCacheService service = audio.audioCacheService;
			}
		} else {
			// Queued entries are turned into download requests only on Wi-Fi; elsewhere they stay
			// queued for a later pass.
			boolean queueCache = NetworkState.isWifi();
			if ( audio.audioService != null ) {
				boolean isPlaylist = audio.playlist.isSamePlaylist( audio.audioService.getPlaylist() );
				AudioItem currentItem;
				if ( isPlaylist ) {
					currentItem = audio.audioService.getCurrentItem();
				} else {
					// With another playlist in the service, the placeholder decides nothing, since
					// every use of isSame is paired with isPlaylist.
					currentItem = AudioItem.empty();
				}
				int length = audio.playlist.size();

				for ( int z = 0; z < length; z++ ) {
					// Cancellation ends the loop early, and updates already written to the cache
					// service remain.
					if ( ! isCancelled() ) {
						String id;
						boolean isSame;
						AudioItem item0 = audio.playlist.getItem( z );
						if ( item0 != null ) {
							id = item0.getUri();
							isSame = item0.isSameAs( currentItem );
							if ( audio.audioCacheService.hasItem( id ) ) {
								item = audio.audioCacheService.getItem( id );
								// A cached entry stays marked downloaded only while its file still exists
								if ( item.isDownloaded() ) {
									if ( ! audio.isCached( id ) ) {
										audio.audioCacheService.setDownloaded( id, false );
										invalidate = true;
									}
								}
								cacheState = item.getState();
								if ( queueCache && cacheState == CacheState.QUEUED ) {
									if ( item0.isCacheable() ) {
										// Cacheable items whose track type is a live stream are
										// never requested for download.
										if ( ! item0.getTrackType().isLiveStream() ) {
											audio.audioCacheService.requestDownload( item0.getUri(), false, false );
										}
									}
								}
								else if ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING ) {
									// A record still marked playing or streaming that is not the
									// service's current item is reset to STOPPED, for example
									// after a track change.
									if ( ! isPlaylist || ! isSame ) {
										audio.audioCacheService.setStatus( id, CacheState.STOPPED );
										invalidate = true;
									}
								}
							}
							// The current item then receives its live status; a service neither
							// playing nor paused leaves that record unchanged.
							if ( isPlaylist && isSame ) {
								if ( audio.audioService.isPlaying() ) {
									if ( audio.audioService.isStreaming() ) {
										audio.audioCacheService.setStatus( id, CacheState.STREAMING );
										invalidate = true;
									}
									else {
										audio.audioCacheService.setStatus( id, CacheState.PLAYING );
										invalidate = true;
									}
								}
								else if ( audio.audioService.isPaused() ) {
									audio.audioCacheService.setStatus( id, CacheState.PAUSED );
									invalidate = true;
								}
							}
						}
						continue;
					} else {
						break;
					}
				}
			} else {
				// Without a bound player service only the file check on downloaded entries runs.
				int length = audio.playlist.size();
				for ( int z = 0; z < length; z++ ) {
					if ( ! isCancelled() ) {
						String id;
						AudioItem item0 = audio.playlist.getItem( z );
						if ( item0 != null ) {
							id = item0.getUri();
							if ( audio.audioCacheService.hasItem( id ) ) {
								item = audio.audioCacheService.getItem( id );
								if ( item.isDownloaded() ) {
									if ( ! audio.isCached( id ) ) {
										audio.audioCacheService.setDownloaded( id, false );
										invalidate = true;
									}
								}
							}
						}
						continue;
					} else {
						break;
					}
				}
			}
		}
		return new Boolean( invalidate );
	}
	protected final void onCancelled() {
	}
	protected final void onPostExecute( Object result ) {
		Boolean invalidate = (Boolean) result;
		// Nothing is redrawn after cancellation or when no record changed.
		if ( ! isCancelled() && invalidate.booleanValue() ) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
