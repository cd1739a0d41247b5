/*
 * Mutable and package-private: code in this package writes the four fields directly, while outside
 * code can use only the two getters.
 */
package com.CyleRia.AghaniWarda;

/**
 * One entry of the audio cache: its status, download progress, local file path and whether the
 * file has been downloaded. AudioCacheMap owns and changes the entries.
 */
public final class CacheItem
{
	CacheState status = CacheState.NONE;
	int progress;
	/**
	 * Starts as "" rather than null, so callers can test its length without a null check.
	 */
	String path = "";
	boolean downloaded;

	/** An entry for a URI the cache does not know: status NONE, no path, not downloaded. */
	public static CacheItem empty( )
	{
		return(new CacheItem());
	}

	public CacheState getState( )
	{
		return(status);
	}

	public boolean isDownloaded( )
	{
		return(downloaded);
	}
}
