/*
 * Checks that an AudioItem keeps its type and six strings through a Parcel write and read. It also
 * checks that sameness needs a real track: the empty item matches nothing, not even itself.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An item survives a Parcel, and is the same track by its URI only. */
@RunWith(RobolectricTestRunner.class)
public class AudioItemTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        AudioItem item = new AudioItem(TrackType.URL, "http://h/e.ogg", "T", "D", "Ar", "Al", "1970");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds to the start so the read sees the bytes just written.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        assertEquals(TrackType.URL, copy.getTrackType());
        // Joining the getters with | compares all six strings in one assertion, and a failure
        // shows which one differs.
        assertEquals("http://h/e.ogg|T|D|Ar|Al|1970", copy.getUri() + "|" + copy.getTitle() + "|"
                + copy.getDescription() + "|" + copy.getArtist() + "|" + copy.getAlbum() + "|" + copy.getYear());
        assertTrue(AudioItem.isSame(item, copy));
    }

    @Test
    public void emptyItemIsNoTrack() {
        AudioItem item = new AudioItem(TrackType.ASSET, "a.ogg", "", "", "", "", "");
        assertFalse(AudioItem.isSame(AudioItem.empty(), item));
        assertFalse(item.isSameAs(AudioItem.empty()));
        // Even two empty items are not the same, and a null first argument gives false rather than
        // an exception.
        assertFalse(AudioItem.isSame(AudioItem.empty(), AudioItem.empty()));
        assertFalse(AudioItem.isSame(null, item));
    }
}
