/*
 * Five lifecycle values: PENDING and RUNNING before the task ends, then one of FINISHED, FAILED or
 * CANCELLED.
 */
package com.CyleRia.AghaniWarda;

/**
 * State of a background playlist task (PlaylistStorage, PlaylistBuilder). Callers on another thread
 * set CANCELLED to stop it; the task polls its state.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
