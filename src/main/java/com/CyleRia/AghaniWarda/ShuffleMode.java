/*
 * Saved by name in playlist files, so renaming a constant breaks loading.
 */
package com.CyleRia.AghaniWarda;

/** Playing order of a playlist: as listed, or in the playlist's shuffled order. */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
