/*
 * Three end-of-track behaviours, saved by name in the playlist's JSON file.
 */
package com.CyleRia.AghaniWarda;

/** What happens at the end of a track: stop after the last one, repeat the track, or wrap to the first. */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
