/*
 * AudioCacheMap calls it under its own lock, and only on a real status change.
 */
package com.CyleRia.AghaniWarda;

/**
 * Told by the cache when an item's status changes.
 */
public interface AudioCacheListener
{
	void onStatusChanged( String uri, CacheState status );
}
