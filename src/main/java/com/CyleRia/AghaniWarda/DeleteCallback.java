/*
 * Holds, fixed at construction, what one deletion must report back: the cache service, the entry's
 * URI key and the path that was removed.
 */
package com.CyleRia.AghaniWarda;

/**
 * Told by FileDeleteTask when a cached file has been deleted: the item is marked not downloaded
 * and READY, and DELETED is broadcast. A file that could not be deleted leaves the item as it is.
 */
final class DeleteCallback
{
	private final AudioCacheService service;
	private final String internetUri;
	private final String filePath;

	DeleteCallback( AudioCacheService service, String internetUri, String filePath )
	{
		this.service = service;
		this.internetUri = internetUri;
		this.filePath = filePath;
	}

	void onDeleted( boolean deleted )
	{
		if (deleted)
		{
			// The entry is updated before the broadcast, so receivers that read the cache on
			// DELETED see it as not downloaded and READY.
			service.setDownloaded(internetUri, false);
			service.setStatus(internetUri, CacheState.READY);
			service.broadcastDeleted(internetUri, filePath);
		}
	}
}
