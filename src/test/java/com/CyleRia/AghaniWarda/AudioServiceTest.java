/*
 * Exercises AudioService's playback states on a two-track asset playlist, with ShadowMediaPlayer
 * faking media that lasts 1000 ms. Commands go straight to onStartCommand, and the main looper is
 * idled after each one so prepare, completion and broadcast callbacks run before the assertions.
 * Moving the looper clock past the track length stands in for a track playing to its end.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playing, pausing and advancing through a screen's asset tracks. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // MediaInfo(1000, 0): every source lasts 1000 ms and finishes preparing with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Two asset tracks, at indices 0 and 1, built from the same four kinds of array a screen
        // supplies.
        playlist = new PlaylistBuilder("Audio145616/playlist_609341_499528_145616", "Audio145616")
                .addTracks(new String[] {"track1.ogg", "track2.ogg"}, new String[] {"Track 1", "Track 2"},
                        new String[] {"Tone", "Tone"}, new String[] {"asset", "asset"})
                .build();
        service.setPlaylist(playlist);
    }

    private void send(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 1);
        // Idling here lets callbacks the fake player posted to the main looper run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the current track play to its end (1 s) and the player react. */
    private void finishTrack() {
        // 1100 ms is 100 ms past the 1000 ms length: enough for one completion, too little for a
        // second track to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void playsTrackAndBroadcastsPlayingWithItsTitle() {
        // Index 1 selects "Track 2".
        send(service.getPlayAction(), 1);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Track 2", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(AudioService.BROADCAST_STATE_CHANGED, last.getAction());
        // The state travels as its enum name, here "Playing".
        assertEquals("Playing", last.getStringExtra(AudioService.EXTRA_STATE));
        assertTrue(last.hasCategory(Intent.CATEGORY_DEFAULT));
    }

    @Test
    public void playButtonResumesWhereTappedRowRestarts() {
        send(service.getPlayAction(), 0);
        // Plays for 400 ms so the paused position is not simply the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        send(service.getPauseAction(), 0);
        assertEquals(PlayerState.Paused, service.getState());
        int pausedAt = service.getPosition();

        send(service.getPlayAction(), 0);
        assertEquals(PlayerState.Playing, service.getState());
        // The play action after a pause resumes at the position where playback stopped.
        assertEquals(pausedAt, service.getPosition());

        // With autoplay off, the same play action starts the track again from 0.
        service.setAutoPlay(false);
        send(service.getPlayAction(), 0);
        assertEquals(0, service.getPosition());
    }

    @Test
    public void playAfterPauseWhilePreparingStartsOncePrepared() {
        // A 500 ms prepare delay keeps the player in Preparing while the pause arrives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), 0);
        // -1 means no position is known yet because the player is still preparing.
        assertEquals(-1, service.getPosition());

        send(service.getPlayAction(), 0);
        // A play sent during preparing waits; 600 ms later the delayed prepare is done and
        // playback starts.
        assertEquals(PlayerState.Preparing, service.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void finishedTrackFollowsRepeatMode() {
        // Trace: ONE_TRACK replays Track 2; ALL_TRACKS wraps from the last track to Track 1; OFF
        // then plays Track 1 into Track 2 and stops after the last track.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        finishTrack();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Track 2", service.getNowPlayingText());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        finishTrack();
        assertEquals("Track 1", service.getNowPlayingText());

        service.setRepeatMode(RepeatMode.OFF);
        finishTrack();
        finishTrack();
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void nextAndPreviousWrapAtTheEnds() {
        send(service.getPlayAction(), 1);
        // Next from the last track (index 1) wraps to 0, and previous from index 0 wraps back to
        // 1.
        send(service.getNextAction(), 0);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Track 1", service.getNowPlayingText());

        send(service.getPreviousAction(), 0);
        assertEquals(1, playlist.getCurrentIndex());
        // Skipping does not interrupt playback; the player stays Playing.
        assertEquals(PlayerState.Playing, service.getState());
    }
}
