/*
 * Runs MetadataLoadTask and MetadataFetchTask under Robolectric, idling the main looper so their
 * results reach listeners that append to one shared list, which each test then reads in order.
 * setUp starts a local HttpServer on a free port before every test, and tearDown stops it.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The track-info tasks: tags of an asset, a live stream's Shoutcast status, and a location without one. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    private HttpServer server;
    private String base;
    /**
     * Each test gets a fresh, empty list, because JUnit builds a new instance per test method.
     */
    private final List<Object> results = new ArrayList<>();

    private final LoadListener streamListener = new LoadListener() {
        // Errors become "code location" strings, so one assertEquals checks both values and their
        // order against successes.
        @Override public void onError(String location, int code) { results.add(code + " " + location); }
        @Override public void onLoaded(TrackMetadata metadata) { results.add(metadata); }
    };

    @Before
    public void setUp() throws Exception {
        // doInBackground now runs inline when execute is called, but onPostExecute is still posted
        // to the main looper, so every test must idle it before reading results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The fields are current listeners, status, peak, max, unique, bitrate and song title.
            // The title holds a comma, so the test checks that everything after the sixth field
            // stays one title.
            byte[] body = "<html><body>3,1,5,32,2,128,Artist - Song, live</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void assetTrackInfoReadsTagsWithAlbumArtistFallback() throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio145792/playlist_609341_499528_145792/track1.ogg");
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // The shadow returns these tags only for a data source equal to the one the task sets from
        // the same descriptor, offset and length. No artist tag is added, so the artist asserted
        // below can only come from the album artist.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

        new MetadataLoadTask(info -> results.add(info)).execute(fd);
        shadowOf(Looper.getMainLooper()).idle();

        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Band", info.getArtist());
        assertEquals("Album", info.getAlbum());
        assertEquals("2024", info.getYear());
    }

    @Test
    public void liveStreamStatusComesFromItsServersSevenHtml() {
        // The server has a handler only for /7.html, not for /stream, so the values asserted below
        // can only come from the status page on the stream's host.
        new MetadataFetchTask(streamListener).execute(base + "/stream");
        shadowOf(Looper.getMainLooper()).idle();

        TrackMetadata metadata = (TrackMetadata) results.get(0);
        // Exactly one result, so no error was reported before the status arrived.
        assertEquals(1, results.size());
        assertEquals("3", metadata.getCurrentListeners());
        // Status is compared as an int, while the other fields stay strings.
        assertEquals(1, metadata.getStatus());
        assertEquals("5", metadata.getPeakListeners());
        assertEquals("32", metadata.getMaxListeners());
        assertEquals("2", metadata.getUniqueListeners());
        assertEquals("128", metadata.getBitrate());
        assertEquals("Artist - Song, live", metadata.getSongTitle());
    }

    @Test
    public void locationWithoutStatusReportsErrorThenEmpty() {
        // With the handler removed, this request gets no status page.
        server.removeContext("/7.html");
        new MetadataFetchTask(streamListener).execute(base + "/");
        shadowOf(Looper.getMainLooper()).idle();

        // The error comes first, with code -1, followed by the shared empty instance; assertSame
        // demands that very object, not an equal one.
        assertEquals("-1 " + base + "/", results.get(0));
        assertSame(TrackMetadata.empty(), results.get(1));
    }
}
