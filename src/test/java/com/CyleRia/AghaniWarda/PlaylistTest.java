/*
 * Checks how Playlist moves its current index under each shuffle and repeat mode. MANUAL next and
 * previous always move and wrap. COMPLETED next follows the repeat mode and returns false where
 * playback should stop. A shuffle gives a permutation that next walks through and previous
 * retraces.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Which track comes next under each repeat and shuffle mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Builds size asset tracks t0.ogg, t1.ogg, …, reusing each file name as its title and
     * description.
     */
    private static Playlist playlist(int size, ShuffleMode shuffle, RepeatMode repeat) {
        String[] files = new String[size];
        String[] codes = new String[size];
        for (int i = 0; i < size; i++) {
            files[i] = "t" + i + ".ogg";
            codes[i] = "asset";
        }
        return new PlaylistBuilder("Audio145616/playlist", "Audio145616/playlist").setShuffleMode(shuffle)
                .setRepeatMode(repeat).addTracks(files, files, files, codes).build();
    }

    @Test
    public void manualNextAndPreviousWrapInListOrder() {
        Playlist p = playlist(3, ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        // From index 0, previous wraps to the last index, 2, even with repeat OFF.
        p.previous();
        assertEquals(2, p.getCurrentIndex());
        // A MANUAL next from index 2 wraps to 0 and returns true.
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void completedTrackFollowsRepeatMode() {
        Playlist off = playlist(2, ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        // OFF: completing track 0 moves to 1 and returns true. Completing the last track returns
        // false and leaves the index at 1.
        assertTrue(off.next(AdvanceReason.COMPLETED));
        assertFalse(off.next(AdvanceReason.COMPLETED));
        assertEquals(1, off.getCurrentIndex());

        Playlist one = playlist(2, ShuffleMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
        // ONE_TRACK: completion returns false and stays on 0, yet a MANUAL next still moves to 1.
        assertFalse(one.next(AdvanceReason.COMPLETED));
        assertEquals(0, one.getCurrentIndex());
        assertTrue(one.next(AdvanceReason.MANUAL));
        assertEquals(1, one.getCurrentIndex());

        Playlist all = playlist(2, ShuffleMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(1);
        // ALL_TRACKS: completing the last index, 1, wraps to 0 and returns true.
        assertTrue(all.next(AdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
    }

    @Test
    public void shuffleOrderPlaysEveryTrackOnceAndPreviousGoesBack() {
        Playlist p = playlist(8, ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        p.setCurrentIndex(5);
        // The mode is switched from index 5. The walk below starts from whatever track is current
        // after shuffle().
        p.setShuffleMode(ShuffleMode.SHUFFLE);
        p.shuffle();
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(p.getCurrentIndex());
        int last = p.getCurrentIndex();
        // Each COMPLETED step must land on an unseen track. previous must return to the track
        // before it, and a MANUAL next must come back, so the order stays fixed while it is
        // walked. With repeat OFF the loop ends at the end of the order.
        while (p.next(AdvanceReason.COMPLETED)) {
            assertTrue(seen.add(p.getCurrentIndex()));
            p.previous();
            assertEquals(last, p.getCurrentIndex());
            p.next(AdvanceReason.MANUAL);
            last = p.getCurrentIndex();
        }
        // Eight distinct indices from eight tracks, so the order is a full permutation.
        assertEquals(8, seen.size());

        Playlist other = playlist(8, ShuffleMode.SHUFFLE, RepeatMode.OFF);
        // isSamePlaylist ignores order and modes: the shuffled p matches a freshly built list of
        // the same eight files.
        assertTrue(p.isSamePlaylist(other));
        assertTrue(p.hasSameOrder(p));
        other.setShuffleMode(ShuffleMode.SEQUENTIAL);
        p.setShuffleMode(ShuffleMode.SEQUENTIAL);
        // With both lists sequential again, their orders match.
        assertTrue(p.hasSameOrder(other));
    }
}
