/*
 * Immutable holder of four tag strings that turns null into the empty string at construction, so
 * no getter ever returns null.
 */
package com.CyleRia.AghaniWarda;

/**
 * Tags read from an audio file (artist, album, year, genre), handed to an InfoCallback2. A tag the
 * file lacks reads as "".
 */
public final class TrackInfo {

    /**
     * Built from four nulls, so every getter of the shared empty() instance returns "".
     */
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null);

    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    public TrackInfo(String artist, String album, String year, String genre) {
        // Each null is replaced here, once, which lets callers show or compare tags without null
        // checks.
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
    }

    /** Info with no tags, for a file that could not be read. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }
}
