package com.CyleRia.AghaniWarda;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads tags from a file descriptor off the UI thread and passes the result to the listener unless
 * the task was cancelled.
 */
public final class MetadataLoadTask extends AsyncTask implements InfoTask {

    private InfoCallback2 listener;

    public MetadataLoadTask(InfoCallback2 listener) {
        this.listener = listener;
    }

    /**
     * Only params[0] is read; a null descriptor or a runtime failure falls back to
     * TrackInfo.empty().
     */
    private static TrackInfo parseMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (params[0] == null) {
            return TrackInfo.empty();
        }

        try {
            AssetFileDescriptor afd = params[0];
            retriever.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());

            return readTags(retriever);

        } catch (IllegalArgumentException e) {
            // Both catches only log, so control falls through to the empty result below.
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try, including the successful return.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return TrackInfo.empty();
    }

    /** The tags of the retriever's data source; StreamFetchTask reads a URL's tags the same way. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        // Falls back to the album artist when no artist is set
        return new TrackMetadataBuilder()
            .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Copied into an AssetFileDescriptor[], so execute(fd) works as well as
        // execute(new AssetFileDescriptor[] { fd }).
        return parseMetadata(Arrays.copyOf(params, params.length, AssetFileDescriptor[].class));
    }

    @Override
    protected final void onCancelled() {
        // After a cancel, onPostExecute is not run; clearing the listener also drops the reference
        // to it.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo meta = (TrackInfo) result;
        // Covers a cancel that arrives after the background work has finished.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(meta);
        }
    }
}
