/*
 * One task serves one location. doInBackground records the location and an error code, and
 * onPostExecute turns a null result into onError followed by an empty TrackMetadata. HTTP work and
 * parsing run on the worker thread, and listener calls run on the main thread. Cancelling clears
 * the listener, so nothing is delivered afterwards.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast status off the UI thread: its server's 7.html, whose body is the line
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title". The result goes
 * to the listener unless the task was cancelled. When the location gives no status, the listener first gets
 * onError(location, code) and then TrackMetadata.empty(), so the screen shows the item alone.
 */
public final class MetadataFetchTask extends AsyncTask<String, Void, TrackMetadata> implements InfoTask {

    /** The server answered, but not with a status page (HTTP error, or a location that is not a URL). */
    static final int ERROR_NO_STATUS = -1;
    /** The server could not be reached or stopped answering; worth asking again later. */
    static final int ERROR_CONNECTION = -2;
    /** The page is not a 7.html status line. */
    static final int ERROR_NOT_STATUS = -3;

    private LoadListener listener;
    private String location;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask publishes the background
     * result to the main thread, so no lock is needed.
     */
    private int error;

    public MetadataFetchTask(LoadListener listener) {
        this.listener = listener;
    }

    /** params[0] is the stream's location; the status page is 7.html at the root of its server. */
    @Override
    protected TrackMetadata doInBackground(String... params) {
        location = params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(location);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // Fifteen-second limits on connecting and on each read keep a silent server from
            // holding the task; a timeout is an IOException and so becomes ERROR_CONNECTION.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A Shoutcast server answers other clients on any path with the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_NO_STATUS;
                return null;
            }
            // A 200 reply whose body does not parse still returns null, now with ERROR_NOT_STATUS.
            TrackMetadata metadata = parse(read(connection.getInputStream()));
            if (metadata == null) {
                error = ERROR_NOT_STATUS;
            }
            return metadata;
        } catch (java.net.MalformedURLException e) {
            error = ERROR_NO_STATUS;
        } catch (IOException e) {
            error = ERROR_CONNECTION;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * The text between the tags, split into its seven fields; the song title may itself hold commas.
     * Returns null when the fields are missing or the numbers are not numbers.
     */
    static TrackMetadata parse(String html) {
        // Tags are stripped, and the split limit of 7 keeps commas in the title. For example,
        // <body>5,1,9,100,4,128,A, B</body> gives the fields 5,1,9,100,4,128 and the title "A, B".
        String[] fields = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        // Only the first six fields must be digits; the title may be anything, even empty.
        for (int i = 0; i < 6; i++) {
            if (!fields[i].trim().matches("\\d+")) {
                return null;
            }
        }
        return new TrackMetadata(fields[0].trim(), Integer.parseInt(fields[1].trim()), fields[2].trim(),
                fields[3].trim(), fields[4].trim(), fields[5].trim(), fields[6].trim());
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered and decoded as UTF-8, and the stream is closed even when
            // a read fails.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports nothing.
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (isCancelled() || listener == null) {
            return;
        }
        // A null result always produces onError first and then onLoaded with
        // TrackMetadata.empty(), so the listener's screen is updated either way.
        if (metadata == null) {
            listener.onError(location, error);
            metadata = TrackMetadata.empty();
        }
        listener.onLoaded(metadata);
    }
}
