/*
 * A one-constant enum: STREAM is the only value a StreamType can hold.
 */
package com.CyleRia.AghaniWarda;

/** How the screens play stream items; read from PodcastPreferences on every start. */
public enum StreamType {
    STREAM
}
