/*
 * Mutable builder whose setters return this for chaining. Any field left unset stays null until
 * build.
 */
package com.CyleRia.AghaniWarda;

/** Collects the tags MediaMetadataRetriever gives for one file and builds its TrackInfo. */
final class TrackMetadataBuilder {

    private String artist;
    private String album;
    private String year;
    private String genre;

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /** A tag the retriever did not find (null) reads as "" in the TrackInfo. */
    TrackInfo build() {
        // Each call makes a new TrackInfo from the current fields, so later setter calls do not
        // change a TrackInfo already built.
        return new TrackInfo(artist, album, year, genre);
    }
}
