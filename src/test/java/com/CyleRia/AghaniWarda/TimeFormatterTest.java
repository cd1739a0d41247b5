/*
 * Checks that TimeFormatter.format turns milliseconds into m:ss below an hour and h:mm:ss from an
 * hour on.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void underAnHourShowsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("59:59", TimeFormatter.format(3599999));
    }

    @Test
    public void fromAnHourShowsHours() {
        assertEquals("1:00:00", TimeFormatter.format(3600000));
        // 3723000 ms is 3723 s, which is 1 h, 2 min and 3 s.
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
