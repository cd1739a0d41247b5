/*
 * Four states in declaration order; renaming a constant makes valueOf throw for any name sent
 * under the old spelling.
 */
package com.CyleRia.AghaniWarda;

/**
 * State of the playback service. The service broadcasts name() and receivers call valueOf, so the
 * mixed-case spelling is part of the protocol.
 */
public enum PlayerState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
