/*
 * Renaming a constant changes its broadcast name, so the code that sends it and the code that
 * reads it must change together.
 */
package com.CyleRia.AghaniWarda;

/**
 * State of one URI in the audio cache. The first seven are download states set by AudioCacheService;
 * PLAYING, STREAMING, PAUSED and STOPPED mirror playback and are set by the cache-refresh tasks.
 * Broadcast by name(), read back with valueOf.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
