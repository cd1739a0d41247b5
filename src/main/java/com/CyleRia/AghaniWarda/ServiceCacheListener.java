/*
 * Passes each cache status change, with its URI and new state unchanged, to the owning
 * AudioCacheService's broadcastStatusChange. It keeps no state of its own.
 */
package com.CyleRia.AghaniWarda;

/**
 * The listener AudioCacheService gives the cache it creates: status changes go out as
 * AudioCache STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements AudioCacheListener
{
	private final AudioCacheService service;

	ServiceCacheListener( AudioCacheService service )
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged( String uri, CacheState status )
	{
		service.broadcastStatusChange(uri, status);
	}
}
