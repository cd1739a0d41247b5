package com.CyleRia.AghaniWarda;

/** Receives the outcome of a stream-status fetch (MetadataFetchTask) on the main thread. */
public interface LoadListener {

    /** The status of location could not be read; code tells why. onLoaded follows with TrackMetadata.empty(). */
    void onError(String location, int code);

    /** The stream's status, or TrackMetadata.empty() when there is none. */
    void onLoaded(TrackMetadata metadata);
}
