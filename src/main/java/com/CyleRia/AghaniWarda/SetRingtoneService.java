/*
 * Handles one request per intent on IntentService's worker thread. It copies the track's bytes
 * into shared storage under MediaStore, then makes that MediaStore entry the system default for
 * the type. On API 29 and up the row is inserted first and the file is written through the
 * resolver. Below that, the file is written into the public folder and a row pointing at its path
 * is inserted. An IOException or SecurityException anywhere ends in the ERROR broadcast; otherwise
 * RINGTONE_SET goes out.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound. The screens send the item,
 * their playlist's asset folder and a RingtoneManager type (TYPE_RINGTONE, TYPE_NOTIFICATION or
 * TYPE_ALARM). The track is copied to the shared Ringtones, Notifications or Alarms folder,
 * registered with MediaStore and set as the default of that type; RINGTONE_SET or ERROR is
 * broadcast (category DEFAULT) when done.
 */
public class SetRingtoneService extends IntentService
{
    /**
     * Extra names the sending screens put on the intent; the item travels as a Parcelable.
     */
    static final String EXTRA_AUDIO_ITEM = "com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Action names of the reply broadcast. Neither reply carries extras, so the action alone tells
     * the outcome.
     */
    static final String BROADCAST_RINGTONE_SET = "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR";

    public SetRingtoneService()
    {
        // The name labels IntentService's worker thread.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A request without a type extra is treated as a ringtone. copyToMediaStore also sends any
        // type other than notification or alarm to Ringtones.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result;

        try
        {
            Uri sound = copyToMediaStore(item, folder, type);

            // This runs only after the copy succeeded, so a failed copy never changes the default
            // sound.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            result = BROADCAST_RINGTONE_SET;
        }
        catch (IOException | SecurityException e)
        {
            // SecurityException: the app may not write the system settings.
            result = BROADCAST_ERROR;
        }

        Intent reply = new Intent(result);

        reply.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(reply);
    }

    /**
     * Copies the track (an asset at folder + "/" + URI, or the URI alone without a folder; otherwise
     * the file at its URL) into the shared folder of the type and returns its MediaStore URI.
     */
    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException
    {
        // The stored file keeps the URI's last path segment as its name. For example, a URI ending
        // in songs/tune.mp3 gives tune.mp3.
        String fileName = Uri.parse(item.getUri()).getLastPathSegment();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        // For example, extension mp3 maps to audio/mpeg. An unknown extension gives null, which
        // falls back to audio/mpeg below.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String directory;
        String flag;

        // The type picks both the shared folder and the MediaStore column set to true. For
        // example, TYPE_ALARM gives the Alarms folder and IS_ALARM.
        if (type == RingtoneManager.TYPE_NOTIFICATION)
        {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
            flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
        }
        else if (type == RingtoneManager.TYPE_ALARM)
        {
            directory = Environment.DIRECTORY_ALARMS;
            flag = MediaStore.Audio.AudioColumns.IS_ALARM;
        }
        else
        {
            directory = Environment.DIRECTORY_RINGTONES;
            flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
        }

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(flag, true);

        ContentResolver resolver = getContentResolver();
        Uri uri;

        // The source is opened before any row or file exists, so a missing asset or an unreachable
        // URL fails with nothing created. try-with-resources closes it on every path.
        try (InputStream in = openTrack(item, folder))
        {
            if (Build.VERSION.SDK_INT >= 29)
            {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // RELATIVE_PATH is the bare folder name, placed under the shared storage root.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                // insert returns the new row's content URI, or null when MediaStore does not
                // accept it.
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                if (uri == null)
                    throw new IOException("MediaStore refused " + fileName);

                // The bytes go through the resolver into the file MediaStore created for that row.
                try (OutputStream out = resolver.openOutputStream(uri))
                {
                    copy(in, out);
                }
            }
            else
            {
                // Below API 29 the public folder is written to directly, which needs
                // external-storage write access.
                File dir = Environment.getExternalStoragePublicDirectory(directory);

                // The result of mkdirs is ignored; a folder that could not be made shows up as the
                // FileOutputStream failing.
                dir.mkdirs();

                // An existing file of the same name is overwritten.
                File file = new File(dir, fileName);

                try (OutputStream out = new FileOutputStream(file))
                {
                    copy(in, out);
                }

                // A row left by an earlier copy of the same file would make the insert fail.
                Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

                // Removes any row whose DATA column equals this absolute path, in the table for
                // that path's volume.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = resolver.insert(table, values);

                if (uri == null)
                    throw new IOException("MediaStore refused " + fileName);
            }
        }

        // This content URI is what onHandleIntent sets as the default.
        return uri;
    }

    /**
     * Assets are opened through AssetManager, joined to the folder when one is given. For example,
     * folder music and URI a.mp3 open music/a.mp3. Any other item is read as a URL, so a bare file
     * path without a scheme throws MalformedURLException, which is an IOException.
     */
    private InputStream openTrack(AudioItem item, String folder) throws IOException
    {
        if (item.isAsset())
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());

        return new URL(item.getUri()).openStream();
    }

    /**
     * Copies until read returns -1. Neither stream is closed here; the callers own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int count;

        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
    }
}
