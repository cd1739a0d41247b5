/*
 * Turns a Playlist into a JSON object and back, and keeps a small task state shared with the
 * thread that may cancel it. A task built with a playlist saves it, and a task built without one
 * loads into it. Both load and save move PENDING to RUNNING through start and to FINISHED or
 * FAILED through finish, and finish never overwrites a CANCELLED state. After a load, getPlaylist
 * and timestamp hold the result. The file stores the playlist fields, the play order, the current
 * index, one object per track and a savedAt time.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads or writes one playlist file (JSON, in the app's private files) for a playlist manager's
 * worker thread. Another thread may set state to TaskState.CANCELLED; the task then stops at its next
 * step and reports isCancelled(). A file that is not a saved playlist leaves the task failed.
 */
public class PlaylistStorage {

    /** Set to TaskState.CANCELLED to stop the task. */
    public volatile TaskState state = TaskState.PENDING;
    /** When the loaded playlist was saved, in ms since the epoch. */
    public long timestamp;

    /**
     * Set by the saving constructor, or by load only once the whole file has parsed, so a failed
     * or cancelled load leaves it as it was.
     */
    private Playlist playlist;

    /** A task that loads a playlist. */
    public PlaylistStorage() {
    }

    /** A task that saves playlist. */
    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads fileName. Throws FileNotFoundException when there is no such file and IOException when it
     * cannot be read; content that is not a saved playlist leaves the task failed instead.
     */
    public void load(Context context, String fileName) throws IOException {
        // A task already cancelled returns here without opening the file or changing its state.
        if (!start()) {
            return;
        }
        String text;
        // A missing file throws here, before the try, so finish is not reached and the state is
        // left at RUNNING.
        InputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks and checks for a cancel between chunks. A cancel returns
            // early with the state still CANCELLED, and the finally block still closes the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (state == TaskState.CANCELLED) {
                    return;
                }
                bytes.write(buffer, 0, n);
            }
            // Decoding only after every chunk has arrived keeps a multi-byte UTF-8 character that
            // was split across two chunks from breaking.
            text = bytes.toString("UTF-8");
        } catch (IOException e) {
            // Marks the task failed before rethrowing, so the caller sees both the exception and
            // isFailed().
            finish(TaskState.FAILED);
            throw e;
        } finally {
            in.close();
        }
        try {
            JSONObject json = new JSONObject(text);
            Playlist loaded = fromJson(json);
            // timestamp and playlist are assigned only after fromJson and the savedAt read both
            // succeed, so a half-valid file changes neither.
            timestamp = json.getLong("savedAt");
            playlist = loaded;
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            // Malformed JSON, a missing key or an unknown mode name ends as FAILED without any
            // exception reaching the caller.
            finish(TaskState.FAILED);
        }
    }

    /** Writes the playlist given to the constructor to fileName, with the current time as its save time. */
    public void save(Context context, String fileName) throws IOException {
        if (!start()) {
            return;
        }
        try {
            JSONObject json = toJson(playlist);
            // savedAt is stamped at write time, and load reads it back into timestamp.
            json.put("savedAt", System.currentTimeMillis());
            // This is the last cancel check before the file is opened. Once writing starts, the
            // save runs to the end, and finish keeps any cancel that arrived meanwhile.
            if (state == TaskState.CANCELLED) {
                return;
            }
            // MODE_PRIVATE replaces an existing file of that name instead of appending to it.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException, so save has a single failure type, and the
            // task is FAILED either way.
            finish(TaskState.FAILED);
            throw new IOException(e.toString());
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
    }

    /** The playlist read by load(), or null when none was read. */
    public Playlist getPlaylist(Context context) {
        // For a save task this is the playlist given to the constructor.
        return playlist;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** The file could not be read or written, or did not hold a playlist. */
    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /** Not started yet. */
    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    /** Loading or saving now. */
    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** Moves from PENDING to RUNNING; false when the task was cancelled before it began. */
    private synchronized boolean start() {
        // Any other state, including FINISHED or FAILED from an earlier run, becomes RUNNING
        // again.
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** A cancel that came while the task ran is kept. */
    private synchronized void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    /**
     * fromJson reads exactly these keys, so a key renamed or added here must change there too.
     */
    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", playlist.getId());
        json.put("name", playlist.getName());
        json.put("description", playlist.getDescription());
        json.put("owner", playlist.getOwner());
        // Modes are stored by name() and read back with valueOf, so renaming a constant makes
        // older files fail to load.
        json.put("shuffleMode", playlist.getShuffleMode().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        json.put("currentIndex", playlist.getCurrentIndex());
        JSONArray order = new JSONArray();
        for (int i : playlist.getOrder()) {
            order.put(i);
        }
        json.put("order", order);
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            JSONObject entry = new JSONObject();
            // The track type is stored as its code and read back with TrackType.fromCode.
            entry.put("type", item.getTrackType().getCode());
            entry.put("uri", item.getUri());
            entry.put("title", item.getTitle());
            entry.put("description", item.getDescription());
            entry.put("artist", item.getArtist());
            entry.put("album", item.getAlbum());
            entry.put("year", item.getYear());
            items.put(entry);
        }
        json.put("items", items);
        return json;
    }

    /**
     * The tracks are built first because the Playlist constructor takes them. The order and the
     * current index are applied after construction. Every key must be present, since each get call
     * throws JSONException when its key is missing.
     */
    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            items.add(new AudioItem(TrackType.fromCode(entry.getString("type")), entry.getString("uri"),
                    entry.getString("title"), entry.getString("description"), entry.getString("artist"),
                    entry.getString("album"), entry.getString("year")));
        }
        Playlist playlist;
        try {
            playlist = new Playlist(json.getString("id"), json.getString("name"),
                    json.getString("description"), json.getString("owner"), items,
                    ShuffleMode.valueOf(json.getString("shuffleMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")));
        } catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for a name it does not know. Rewrapping it
            // lets load treat an unknown mode like any other bad file.
            throw new JSONException("unknown mode: " + e.getMessage());
        }
        JSONArray order = json.getJSONArray("order");
        // The saved order is copied as-is into an int array. For example, [2,0,1] restores that
        // same three-track order.
        int[] saved = new int[order.length()];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = order.getInt(i);
        }
        playlist.setOrder(saved);
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }
}
