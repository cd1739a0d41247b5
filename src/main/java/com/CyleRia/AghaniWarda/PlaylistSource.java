/*
 * Holds one constant, AUTOMATIC, the only track source there is.
 */
package com.CyleRia.AghaniWarda;

/** Where a playlist's tracks come from. Every screen builds its list from its resource arrays. */
public enum PlaylistSource {
    AUTOMATIC
}
