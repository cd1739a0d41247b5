package com.CyleRia.AghaniWarda;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads tags from a file descriptor off the UI thread and passes the result to the listener unless
 * the task was cancelled.
 */
public final class MetadataLoadTask extends AsyncTask implements info {

    private InfoCallback2 listener;

    public MetadataLoadTask(InfoCallback2 listener) {
        this.listener = listener;
    }

    /**
     * Only params[0] is read; a null descriptor or a runtime failure falls back to
     * ParsedMetadata.empty().
     */
    private static ParsedMetadata parseMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (params[0] == null) {
            return ParsedMetadata.empty();
        }

        try {
            AssetFileDescriptor afd = params[0];
            retriever.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());

            // Falls back to the album artist when no artist is set
            return new TrackMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                    ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();

        } catch (IllegalArgumentException e) {
            // Both catches only log, so control falls through to the empty result below.
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try, including the successful return.
            retriever.release();
        }

        return ParsedMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast requires execute() to receive an AssetFileDescriptor[].
        return parseMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        // After a cancel, onPostExecute is not run; clearing the listener also drops the reference
        // to it.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ParsedMetadata meta = (ParsedMetadata) result;
        // Covers a cancel that arrives after the background work has finished.
        if (!isCancelled() && listener != null) {
            listener.onMetadata(meta);
        }
    }
}
