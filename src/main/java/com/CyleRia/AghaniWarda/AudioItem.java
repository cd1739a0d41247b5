/*
 * An immutable track value that Android can pass between components as a Parcelable. The
 * constructor replaces nulls, so every getter returns a non-null value. Equality for playback
 * means an equal non-empty URI; the other fields are not compared. The fields are written to the
 * Parcel in a fixed order, and CREATOR reads them back in that same order through the constructor.
 */
package com.CyleRia.AghaniWarda;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its URI is the file name under the playlist's asset folder for an asset,
 * or the URL of a remote file or live stream. The artist, album and year fields carry the tags of a
 * podcast episode (its author, its show and its publication date); for tracks from the resource arrays
 * they are empty. Two items are the same track when their URIs are equal.
 */
public final class AudioItem implements Parcelable {

    /**
     * Its URI is empty, so isSameAs returns false against every item, including EMPTY itself. That
     * makes it a placeholder that matches nothing.
     */
    private static final AudioItem EMPTY = new AudioItem(TrackType.ASSET, "", "", "", "", "", "");

    private final TrackType type;
    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(TrackType type, String uri, String title, String description,
            String artist, String album, String year) {
        // A null type becomes ASSET and each null string becomes "". This means writeToParcel
        // never calls name() on null, and callers never see null.
        this.type = type != null ? type : TrackType.ASSET;
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /** The shared "no track" item: it is the same track as no real item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe same-track test: both items exist and have the same non-empty URI. */
    public static boolean isSame(AudioItem first, AudioItem second) {
        // The null check on first comes before the call; a null second is handled inside isSameAs.
        return first != null && first.isSameAs(second);
    }

    /** True when other is the same track, i.e. has this item's URI, which must be non-empty. */
    public boolean isSameAs(AudioItem other) {
        // The length test stops two items with blank URIs from counting as the same track. For
        // example, isSameAs between two EMPTY items gives false.
        return other != null && uri.length() > 0 && uri.equals(other.uri);
    }

    public TrackType getTrackType() {
        return type;
    }

    /** Asset file name (relative to the playlist folder) or URL; "" for none. */
    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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

    /** Read from the APK assets at playlist folder + "/" + URI. */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** A remote file that can be downloaded into the audio cache. Live streams never are. */
    public boolean isCacheable() {
        return type == TrackType.URL;
    }

    /** The URI means something outside the app (a URL), so share texts append it. */
    public boolean shouldShareUri() {
        return type != TrackType.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type travels as its enum name. The write order here must match the read order in
        // createFromParcel exactly.
        dest.writeString(type.name());
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six readString calls come back in the
            // order they were written. A type name that is not a TrackType constant makes valueOf
            // throw.
            return new AudioItem(TrackType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
