package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Load, save and expand through Audio145792_PlaylistManager, the launcher's manager: its arrays hold
 * a podcast feed entry at http://127.0.0.1:8089/feed.xml, served here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Prefix for the manager's names: actions are P + ".action.NAME" and broadcasts are P +
     * ".broadcast.NAME".
     */
    private static final String P = "com.CyleRia.AghaniWarda.Audio145792.PlaylistManager";
    /**
     * Prefix for extra keys, so X + "FILENAME" is the file-name extra; unlike P it has no
     * Audio145792 segment.
     */
    private static final String X = "com.CyleRia.AghaniWarda.PlaylistManager.extra.";
    /**
     * Shared by expand-with-save and the direct SAVE and LOAD tests, so loadWithinADay reads back
     * what its own expand wrote.
     */
    private static final String FILE = "Audio145792_playlist.json";
    /**
     * Two items, so expanding appends two entries. Each takes its title from the title element and
     * its URI from the enclosure url.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
            + "<item><title>Ep 1</title><enclosure url=\"http://127.0.0.1:8089/files/e1.ogg\"/></item>"
            + "<item><title>Ep 2</title><enclosure url=\"http://127.0.0.1:8089/files/e2.ogg\"/></item>"
            + "</channel></rss>";

    private Application app;
    private HttpServer server;
    private Audio145792_PlaylistManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port must match the address in the launcher's arrays. Binding fails if an earlier
        // server still holds it, which is why tearDown stops the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        // Only /feed.xml has a handler; once the context is removed the JDK server answers
        // requests for that path with 404.
        server.createContext("/feed.xml", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, so the response is sent with a fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // create() runs only onCreate. The tests call onHandleIntent themselves on the test
        // thread, so the fetch and the save have finished before any assertion runs.
        manager = Robolectric.buildService(Audio145792_PlaylistManager.class).create().get();
        // What the screen hands over before EXPAND (Audio145792.expandPlaylist).
        Audio145792_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setName("Audio145792/playlist_609341_499528_145792").setSource(PlaylistSource.AUTOMATIC)
                .setOwner("com.CyleRia.AghaniWarda.Audio145792").build());
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the listener at once, so the next test can bind 8089 again.
        server.stop(0);
    }

    @Test
    public void expandTurnsTheFeedIntoItsEpisodesAndSaves() {
        manager.onHandleIntent(expandIntent());

        // The expanded result replaces the static current playlist; the manager's return value is
        // not used.
        Playlist expanded = Audio145792_PlaylistManager.getCurrentPlaylist();
        // track1, track2, the remote file and the live stream, then the feed's two episodes.
        assertEquals(6, expanded.size());
        // Index 4 is the first feed episode, which comes after the four tracks from the arrays.
        assertEquals("Ep 1", expanded.getItem(4).getTitle());
        assertEquals("http://127.0.0.1:8089/files/e2.ogg", expanded.getItem(5).getUri());
        // The playlist keeps the id set in setUp, so the saved file and the screen refer to the
        // same playlist.
        assertEquals("Audio145792/playlist_609341_499528_145792", expanded.getId());
        // EXPANDED must come before SAVED, because expandIntent sets SAVE_AFTER_EXPANDING.
        assertEquals(List.of(P + ".broadcast.PLAYLIST_EXPANDED", P + ".broadcast.PLAYLIST_SAVED"), actions());
        assertEquals(PlaylistStatus.SAVED, Audio145792_PlaylistManager.getStoredStatus(manager));
    }

    @Test
    public void unreadableFeedEndsInErrorExpanding() {
        // Removing the context makes the feed request get a 404.
        server.removeContext("/feed.xml");
        // Kept so the test can check that a failed expand leaves the very same object current
        // (assertSame, not an equality check).
        Playlist before = Audio145792_PlaylistManager.getCurrentPlaylist();

        manager.onHandleIntent(expandIntent());

        // Only ERROR is sent, with no EXPANDED and no SAVED, so a failed expand does not save.
        assertEquals(List.of(P + ".broadcast.ERROR"), actions());
        // The status travels as the enum constant's name in the STATUS extra.
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(X + "STATUS"));
        assertSame(before, Audio145792_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void saveWritesTheCurrentPlaylistToTheScreensFile() {
        // SAVE needs only FILENAME. It writes the current playlist, which here is the one set in
        // setUp.
        manager.onHandleIntent(new Intent(P + ".action.SAVE").putExtra(X + "FILENAME", FILE));

        assertEquals(List.of(P + ".broadcast.PLAYLIST_SAVED"), actions());
        // The SAVED broadcast echoes the file name it wrote.
        assertEquals(FILE, lastBroadcast().getStringExtra(X + "FILENAME"));
        assertTrue(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void loadWithinADayGivesTheSavedPlaylist() {
        // The expand saves FILE holding the six-item playlist.
        manager.onHandleIntent(expandIntent());
        // With nothing current, the six items checked later can only have come from the file.
        Audio145792_PlaylistManager.setCurrentPlaylist(null);
        // Drops the EXPANDED and SAVED broadcasts so that only LOAD's broadcast is compared.
        shadowOf(app).clearBroadcastIntents();

        // 86400000 ms is 24 h (24 × 60 × 60 × 1000). The file was written moments ago, so it is
        // younger than that and the expected status is FRESH.
        manager.onHandleIntent(new Intent(P + ".action.LOAD").putExtra(X + "FILENAME", FILE)
                .putExtra(X + "MAX_AGE_MILLISECS", 86400000L));

        assertEquals(List.of(P + ".broadcast.PLAYLIST_LOADED"), actions());
        assertEquals(6, Audio145792_PlaylistManager.getCurrentPlaylist().size());
        assertEquals(PlaylistStatus.FRESH, Audio145792_PlaylistManager.getStoredStatus(manager));
    }

    @Test
    public void loadOfAFileThatHoldsNoPlaylistEndsInErrorLoading() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces any existing content.
        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            out.write("not a playlist".getBytes(StandardCharsets.UTF_8));
        }

        manager.onHandleIntent(new Intent(P + ".action.LOAD").putExtra(X + "FILENAME", FILE));

        // A load failure is reported as PLAYLIST_NOT_LOADED, whereas an expand failure is reported
        // as ERROR.
        assertEquals(List.of(P + ".broadcast.PLAYLIST_NOT_LOADED"), actions());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio145792_PlaylistManager.getStoredStatus(manager));
    }

    @Test
    public void expandAfterCancelIsReportedCancelledOnce() {
        // CANCEL goes through onStartCommand, not onHandleIntent. The next EXPAND is still
        // expected to be reported as cancelled, so the cancel outlives that call.
        manager.onStartCommand(new Intent(P + ".action.CANCEL"), 0, 1);

        manager.onHandleIntent(expandIntent());

        // "Once" means a single ERROR broadcast, with no EXPANDED or SAVED after it.
        assertEquals(List.of(P + ".broadcast.ERROR"), actions());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio145792_PlaylistManager.getStoredStatus(manager));
    }

    /** The EXPAND request Audio145792 sends when refreshed. */
    private static Intent expandIntent() {
        // The four array resources are parallel: the file, title, description and type at each
        // index describe one track.
        return new Intent(P + ".action.EXPAND")
                .putExtra(X + "FILES_RES_ID", R.array.Audio145792_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Audio145792_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio145792_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio145792_track_types)
                .putExtra(X + "FILENAME", FILE)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * Lists the actions of every broadcast recorded so far, in the order they were sent.
     */
    private List<String> actions() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).toList();
    }

    /**
     * Throws IndexOutOfBoundsException if nothing was broadcast.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
