/*
 * Round-trips a Playlist through a PlaylistStorage file in app-private storage and checks the load
 * task's state flags. A loaded playlist must match the saved one in tracks, order, current index,
 * modes, owner and item details, and carry a timestamp taken during the save. Content that is not
 * a playlist, or a task cancelled before loading, must yield no playlist.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/** Saving and loading a playlist file. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedPlaylistLoadsBackWithItsSaveTime() throws Exception {
        // Three tracks cover the type codes asset, url and stream. The four arrays are matched by
        // index, so they must all have the same length.
        Playlist saved = new PlaylistBuilder("Audio145792/p", "Audio145792/p").setOwner("Owner")
                .setShuffleMode(ShuffleMode.SHUFFLE).setRepeatMode(RepeatMode.ALL_TRACKS)
                .addTracks(new String[] {"a.ogg", "http://h/b.ogg", "http://h/live"}, new String[] {"A", "B", "C"},
                        new String[] {"da", "db", ""}, new String[] {"asset", "url", "stream"})
                .build();
        // Index 2 is the live stream; the index must survive the save.
        saved.setCurrentIndex(2);
        // Lower bound for the timestamp; the upper bound is the time just after load returns.
        long before = System.currentTimeMillis();
        new PlaylistStorage(saved).save(context, "p.json");

        // Starts with no playlist; load fills one in from the file.
        PlaylistStorage storage = new PlaylistStorage();
        storage.load(context, "p.json");
        // No flag is set once load returns, so load runs to completion in the caller's thread.
        assertFalse(storage.isCancelled() || storage.isFailed() || storage.isRunning());
        assertTrue(storage.timestamp >= before && storage.timestamp <= System.currentTimeMillis());
        Playlist loaded = storage.getPlaylist(context);
        assertTrue(loaded.isSamePlaylist(saved));
        assertTrue(loaded.hasSameOrder(saved));
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(ShuffleMode.SHUFFLE, loaded.getShuffleMode());
        assertEquals("Owner", loaded.getOwner());
        assertEquals("db", loaded.getItem(1).getDescription());
        // The url track is expected to be cacheable and the stream track to be live, so the type
        // code alone decides both properties after loading.
        assertTrue(loaded.getItem(1).isCacheable() && loaded.getItem(2).getTrackType().isLiveStream());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrowsNotFound() throws Exception {
        // A file that does not exist surfaces as FileNotFoundException rather than as the failed
        // state.
        new PlaylistStorage().load(context, "absent.json");
    }

    @Test
    public void otherContentFailsAndCancelStops() throws Exception {
        try (OutputStream out = context.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        PlaylistStorage bad = new PlaylistStorage();
        // Unparseable content does not throw; the task is marked failed instead.
        bad.load(context, "bad.json");
        assertTrue(bad.isFailed());
        assertNull(bad.getPlaylist(context));

        PlaylistStorage cancelled = new PlaylistStorage();
        // Setting CANCELLED before load makes load give up even though the file exists: the task
        // stays cancelled and yields no playlist.
        cancelled.state = TaskState.CANCELLED;
        cancelled.load(context, "bad.json");
        assertTrue(cancelled.isCancelled());
        assertNull(cancelled.getPlaylist(context));
    }
}
