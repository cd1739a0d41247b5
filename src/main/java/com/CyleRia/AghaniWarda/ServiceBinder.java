/*
 * Holds one service instance, fixed at construction, so a client bound in the same process can
 * call the object directly.
 */
package com.CyleRia.AghaniWarda;

import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return from onBind. Clients in the same process
 * cast the IBinder they receive to ServiceBinder and call getService() to reach the service
 * object itself.
 */
public class ServiceBinder<T> extends Binder
{
    private final T service;

    public ServiceBinder(T service)
    {
        this.service = service;
    }

    public T getService()
    {
        return service;
    }
}
