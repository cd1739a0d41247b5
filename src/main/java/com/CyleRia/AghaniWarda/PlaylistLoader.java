/*
 * Declares a URI-keyed audio cache. Each URI has setters for its status, progress, local path and
 * downloaded flag, plus lookups by URI or by file name. New files get paths allocated inside the
 * cache directory, and one listener at a time hears of status changes.
 */
package com.CyleRia.AghaniWarda;

/**
 * The audio cache, keyed by each item's Internet URI: its status, download progress, local file
 * path and downloaded flag. AudioCacheMap holds it; AudioCacheService delegates to one.
 */
public interface PlaylistLoader
{
	CacheItem getItem( String uri );

	String getCacheDirectory( );

	/** Told of every status change; null detaches it. */
	void setListener( AudioCacheListener listener );

	/**
	 * percentage is the download progress recorded for that URI.
	 */
	void setProgress( String fromUri, int percentage );

	/**
	 * Sets the progress and the status of one URI in a single call.
	 */
	void setProgressAndStatus( String fromUri, int percentDownloaded, CacheState status );

	void setStatus( String fromUri, CacheState status );

	void setPath( String fromUri, String toPath );

	void setDownloaded( String fromUri, boolean downloaded );

	/** True when the URI is known to the cache. */
	boolean hasItem( String fromUri );

	/** True when the URI's file has been downloaded. */
	boolean isCached( String fromUri );

	CacheState getStatus( String fromUri );

	String getFilePath( String fromUri );

	/** The URI whose file has this path or this file name, or "" if none. */
	String getSourceUri( String fileName );

	/** A path inside the cache directory to store the URI's file under. */
	String allocatePath( String internetUri );
}
