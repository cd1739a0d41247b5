/*
 * Immutable snapshot of one stream status line: six text fields and an int status, stored exactly
 * as given. Listener counts and bitrate stay strings, so any code doing arithmetic on them must
 * parse them first. The shared empty instance has status 0 and empty strings, so a plain status
 * check reads "no metadata" as an offline stream.
 */
package com.CyleRia.AghaniWarda;

/**
 * Status of a live (Shoutcast) stream, as its server's 7.html reports it: listeners, status, bitrate
 * and the song now playing. The shared empty() instance stands for "no metadata" and callers compare
 * it by reference.
 */
public final class TrackMetadata {

    /**
     * Status 0 makes this read as offline; all text fields are "", so it can be displayed without
     * null checks.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata("", 0, "", "", "", "", "");

    private final String currentListeners;
    /**
     * The only numeric field, so the online test is a comparison with zero rather than a string
     * parse.
     */
    private final int status;
    private final String peakListeners;
    private final String maxListeners;
    private final String uniqueListeners;
    private final String bitrate;
    private final String songTitle;

    /** The fields in the order of the 7.html line. A non-zero status means the stream is online. */
    public TrackMetadata(String currentListeners, int status, String peakListeners, String maxListeners,
            String uniqueListeners, String bitrate, String songTitle) {
        // No conversion or check is done: each getter returns exactly the value passed in.
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The one "no metadata" instance; every call returns the same object. */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getCurrentListeners() {
        return currentListeners;
    }

    /** Non-zero when the stream is online. */
    public int getStatus() {
        return status;
    }

    public String getPeakListeners() {
        return peakListeners;
    }

    public String getMaxListeners() {
        return maxListeners;
    }

    public String getUniqueListeners() {
        return uniqueListeners;
    }

    public String getBitrate() {
        return bitrate;
    }

    /** The song now playing on the stream; never null. */
    public String getSongTitle() {
        return songTitle;
    }
}
