/*
 * Maps each track kind to its lowercase text code and back, with ASSET as the fallback for
 * anything unrecognised.
 */
package com.CyleRia.AghaniWarda;

/**
 * Kind of a track, given per track by the code in the screen's track_types array:
 * "asset" (a file in the APK assets, under the playlist's folder), "url" (a remote file, downloadable
 * and cacheable), "stream" (a live Shoutcast stream; its status page is 7.html on the stream's server)
 * and "feed" (a podcast RSS feed; the playlist manager expands it into its episodes, which are "url" items).
 */
public enum TrackType {
    ASSET("asset"),
    URL("url"),
    STREAM("stream"),
    FEED("feed");

    private final String code;

    TrackType(String code) {
        this.code = code;
    }

    /** The code used in the track_types arrays. */
    public String getCode() {
        return code;
    }

    /** The kind for a track_types code; an unknown or missing code is read as an asset. */
    public static TrackType fromCode(String code) {
        // Matching ignores case and surrounding whitespace: " URL " gives URL, while "podcast" or
        // null gives ASSET.
        if (code != null) {
            for (TrackType type : values()) {
                if (type.code.equalsIgnoreCase(code.trim())) {
                    return type;
                }
            }
        }
        // Falling back instead of throwing means a mistyped code in a track_types array makes that
        // track an asset.
        return ASSET;
    }

    /** A live stream: never cached or downloaded, no file tags, cannot be a ringtone. */
    public boolean isLiveStream() {
        // Only STREAM returns true; URL, FEED and ASSET all return false.
        return this == STREAM;
    }
}
