/*
 * Two reasons a playlist advances, letting the advance code choose between wrapping and following
 * the repeat mode.
 */
package com.CyleRia.AghaniWarda;

/**
 * Why a playlist moves to the next track: the user pressed Next (MANUAL: always moves, wrapping
 * around), or the track finished (COMPLETED: follows the repeat mode).
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
