/*
 * Names each stage and outcome of a playlist manager's load, expand and save requests. The -ING
 * constants mark a request still running, and UNKNOWN comes before any request.
 */
package com.CyleRia.AghaniWarda;

/**
 * Status of a playlist manager's last request. It is stored and broadcast by name() and read back
 * with valueOf, so the spelling of the constants matters.
 * LOAD ends in FRESH, STALE, NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING; EXPAND in EXPANDED,
 * ERROR_EXPANDING or CANCELLED_EXPANDING; SAVE in SAVED or ERROR_SAVING.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
