/*
 * Turns cache status callbacks into broadcasts by going through the receiver to its service on
 * every call, rather than keeping the service itself.
 */
package com.CyleRia.AghaniWarda;

/**
 * The listener a loaded cache gets: status changes go out as AudioCache STATUS_CHANGE broadcasts
 * from the service of the receiver that took the loaded map.
 */
final class LoaderCacheListener implements AudioCacheListener
{
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCacheListener( AudioCacheService$AudioCacheLoaderReceiver receiver )
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged( String uri, CacheState status )
	{
		receiver.service.broadcastStatusChange(uri, status);
	}
}
