package com.CyleRia.AghaniWarda;

/** Receives the tags read from an audio file on the main thread. */
public interface InfoCallback2 {

    /** The file's tags; TrackInfo.empty() when they could not be read. */
    void onTrackInfo(TrackInfo info);
}
