/*
 * Runs SetRingtoneService on one asset track from the Audio145616 folder, asking for the alarm
 * type, and reports the action of the last broadcast. A track that exists must end in
 * RINGTONE_SET, add a MediaStore audio row flagged as an alarm under Alarms, and become the
 * default alarm. A track that does not exist must broadcast the error and leave no default alarm.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.MediaStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Setting a screen's asset track as the alarm sound. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private String handle(String file) {
        // An ASSET item holding the file name and title; its other strings are left empty.
        AudioItem item = new AudioItem(TrackType.ASSET, file, "Track 1", "", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "Audio145616/playlist_609341_499528_145616")
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        // onHandleIntent is called directly, so the work has finished before the broadcasts are
        // read.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws IndexOutOfBoundsException if the service broadcast nothing.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setsTheTrackAsDefaultAlarm() {
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, handle("track1.ogg"));
        // The first insert recorded by the shadow content resolver.
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(Boolean.TRUE, row.getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals("Alarms", row.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The expected default is the external audio content path plus "/1", the id of the first
        // inserted row.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/1",
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM).getPath());
    }

    @Test
    public void missingTrackBroadcastsError() {
        // Only the error broadcast is checked; no default alarm may have been set.
        assertEquals(SetRingtoneService.BROADCAST_ERROR, handle("missing.ogg"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_ALARM));
    }
}
