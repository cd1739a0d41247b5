/*
 * Runs one MediaMetadataRetriever over the URI on AsyncTask's background thread. It uses the
 * header-map form of setDataSource for http and https URIs and the path form otherwise. The tags
 * from MetadataLoadTask.readTags are handed back on the UI thread. The retriever is released on
 * every path.
 */
package com.CyleRia.AghaniWarda;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset (a remote file by its URL, or a file by its path) off the UI
 * thread and passes them to the listener unless the task was cancelled. A file that can't be read gives
 * TrackInfo.empty(), as in MetadataLoadTask.
 */
public final class StreamFetchTask extends AsyncTask<String, Void, TrackInfo> implements InfoTask {

    private InfoCallback2 listener;

    public StreamFetchTask(InfoCallback2 listener) {
        this.listener = listener;
    }

    /** params[0] is the track's URI. */
    @Override
    protected TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String uri = params[0];
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // The header map is empty; this overload is what lets the retriever open a network
                // URL.
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return MetadataLoadTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any runtime failure while opening or reading the source becomes an empty result
            // instead of crashing the background thread.
            return TrackInfo.empty();
        } finally {
            try {
                // release can throw IOException. Catching it here keeps a cleanup failure from
                // replacing the result already being returned.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener on cancel frees the task's hold on it, and leaves any late
        // delivery with nothing to call.
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo result) {
        // Both checks guard the delivery: the cancelled flag, and a listener already cleared by
        // onCancelled.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(result);
        }
    }
}
