/*
 * Tests PlaylistBuilder fed from resource arrays and inline arrays, feed expansion over a local
 * HTTP server, and the null result when a feed can't be read or the build was cancelled. The feed
 * has three items, but only two carry an enclosure, so expansion yields two episodes.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Building a playlist from the four track arrays, and expanding a podcast feed. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistBuilderTest {

    /**
     * Ep 1 has a description and date; the middle item has no enclosure; Ep 2 has an author and an
     * enclosure with no type attribute.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
            + "<item><title>Ep 1</title><description>First</description><pubDate>Mon, 01 Jan 2024</pubDate>"
            + "<enclosure url=\"http://h/e1.ogg\" type=\"audio/ogg\"/></item>"
            + "<item><title>No audio</title></item>"
            + "<item><title>Ep 2</title><author>Ann</author><enclosure url=\"http://h/e2.ogg\"/></item>"
            + "</channel></rss>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /feed.xml is served; any other path, such as /none.xml below, gets the server's
        // 404.
        server.createContext("/feed.xml", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void screenArraysGiveOneItemPerTrackOfItsKind() {
        // Two tracks come from the Audio145616 arrays and two more are appended, giving four items
        // in that order.
        Playlist p = new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .setName("Audio145792/playlist_609341_499528_145792")
                .setTracks(RuntimeEnvironment.getApplication(), R.array.Audio145616_track_files,
                        R.array.Audio145616_track_titles, R.array.Audio145616_track_descriptions,
                        R.array.Audio145616_track_types)
                .addTracks(new String[] {"http://h/a.ogg", "http://h/live"}, new String[] {"A", ""},
                        new String[] {"", ""}, new String[] {"url", "stream"})
                .build();
        assertEquals("Audio145792/playlist_609341_499528_145792", p.getId());
        assertEquals(4, p.size());
        AudioItem asset = p.getItem(0);
        assertEquals("track1.ogg", asset.getUri());
        // The resource asset is neither cacheable nor one whose URI is shared.
        assertTrue(asset.isAsset() && !asset.isCacheable() && !asset.shouldShareUri());
        AudioItem remote = p.getItem(2);
        // The url item is cacheable and not live; the stream item is the reverse, and the only one
        // here whose URI is shared.
        assertTrue(!remote.isAsset() && remote.isCacheable() && !remote.getTrackType().isLiveStream());
        AudioItem live = p.getItem(3);
        assertTrue(live.getTrackType().isLiveStream() && !live.isCacheable() && live.shouldShareUri());
        // isExpandable reads only the type and file arrays: false for Audio145616's, true for
        // Audio145792's.
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Audio145616_track_types,
                R.array.Audio145616_track_files));
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Audio145792_track_types,
                R.array.Audio145792_track_files));
    }

    @Test
    public void expanderAppendsTheEpisodesOfAFeed() {
        // The feed entry gives way to its episodes: 1 asset + 2 episodes = 3, with the item
        // lacking an enclosure skipped.
        Playlist p = new PlaylistBuilder("id", "name")
                .addTracks(new String[] {"x.ogg", base + "/feed.xml"}, new String[] {"X", "Feed"},
                        new String[] {"", ""}, new String[] {"asset", "feed"})
                .build();
        assertEquals(3, p.size());
        AudioItem first = p.getItem(1);
        assertEquals("http://h/e1.ogg", first.getUri());
        assertEquals("Ep 1", first.getTitle());
        assertEquals("First", first.getDescription());
        // Ep 1 has no author, so the channel title fills both artist and album; its pubDate fills
        // year as written.
        assertEquals("Show", first.getArtist());
        assertEquals("Show", first.getAlbum());
        assertEquals("Mon, 01 Jan 2024", first.getYear());
        // Episodes become url items, hence cacheable.
        assertTrue(first.isCacheable());
        // Ep 2's own author replaces the channel title as its artist.
        assertEquals("Ann", p.getItem(2).getArtist());
    }

    @Test
    public void unreadableFeedOrCancelGivesNoPlaylist() {
        PlaylistBuilder missing = new PlaylistBuilder("id", "name").addTracks(new String[] {base + "/none.xml"},
                new String[] {""}, new String[] {""}, new String[] {"feed"});
        // A 404 for the feed gives null, yet does not mark the builder cancelled.
        assertNull(missing.build());
        assertFalse(missing.isCancelled());

        PlaylistBuilder cancelled = new PlaylistBuilder("id", "name");
        // Cancelling before build also gives null, and isCancelled then reports it.
        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled());
    }
}
