/*
 * Checks that ProgressTimer calls its callback at a fixed rate on the main looper, and only
 * between start and stop. 1.5 s of looper time gives three calls, one every 500 ms, and a second
 * start must not double that rate.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTimerTest {
    private int blinks;
    /**
     * A new instance per test, so blinks starts at 0.
     */
    private final ProgressTimer timer = new ProgressTimer(() -> blinks++);

    @Test
    public void blinksOnlyBetweenStartAndStop() {
        // Two seconds without start must produce no calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, blinks);

        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1500 ms / 500 ms = 3 calls.
        assertEquals(3, blinks);

        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After stop, no further calls arrive even though 2 s pass.
        assertEquals(3, blinks);
    }

    @Test
    public void startingAgainKeepsOneBlinkRate() {
        timer.start();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two starts in a row still give two calls per second, not four.
        assertEquals(2, blinks);
    }
}
