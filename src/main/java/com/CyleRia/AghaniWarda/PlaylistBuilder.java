/*
 * Collects fixed tracks and raw resource entries first and leaves all resolution to build(), which
 * turns each entry into one AudioItem or, for a feed, into many items fetched over HTTP. A small
 * state machine guarded by the synchronized start, finish and cancel lets another thread stop a
 * build between entries. Feed XML goes through a pull parser that counts element depth to tell
 * channel fields apart from item and nested fields.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist, fluently. Screens give the id, modes, owner and their four resource arrays
 * (files, titles, descriptions, track_types; entry i of each describes track i). Playlist managers
 * ("expanders") start from an existing playlist's id and name, keep its tracks and append the arrays,
 * expanding each podcast feed entry into the episodes of its RSS feed. build() runs on the calling
 * thread and may be cancelled from another one.
 */
public final class PlaylistBuilder {

    private String id;
    private String name;
    private String description;
    private String owner;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /** Entries from the resource arrays, resolved by build(): {file, title, description, type code}. */
    private final List<String[]> entries = new ArrayList<String[]>();
    /**
     * Volatile so build() sees a cancel made on another thread; the state goes PENDING, then
     * RUNNING, then FINISHED, FAILED or CANCELLED.
     */
    private volatile TaskState state = TaskState.PENDING;

    /** A builder for a screen; the context is not kept. */
    public PlaylistBuilder(Context context) {
    }

    /** An expander for the playlist with this id and name. */
    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Sets the id and name, e.g. "Audio145616/playlist_609341_499528_145616"; the id is also the asset folder. */
    public PlaylistBuilder setName(String name) {
        // Id and name are always the same string here, and a later call replaces both.
        this.id = name;
        this.name = name;
        return this;
    }

    /** Every screen lists its own resource arrays; the value is only accepted. */
    public PlaylistBuilder setSource(PlaylistSource source) {
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** Class name of the screen the playlist belongs to. */
    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /** Tracks that come first, e.g. those of the playlist being expanded. */
    public PlaylistBuilder setTracks(List<AudioItem> items) {
        if (items != null) {
            // Appends rather than replaces, so repeated calls add up; a null list is ignored.
            tracks.addAll(items);
        }
        return this;
    }

    /** Reads the four aligned string arrays of a screen and appends their tracks. */
    public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes,
            int trackTypesRes) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(trackTypesRes));
    }

    /**
     * Appends the tracks of four aligned arrays, after those already given. A missing title,
     * description or type reads as "" (type "" is an asset).
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // files sets the count: extra titles, descriptions or types are ignored, and a shorter
        // array pads with "". With files {a,b} and titles {T}, the entries get the titles T and
        // "".
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] {files[i], at(titles, i), at(descriptions, i), at(trackTypes, i)});
        }
        return this;
    }

    /**
     * The playlist, or null when a feed could not be read or the build was cancelled. Feeds are
     * fetched here, so an expander builds off the main thread.
     */
    public Playlist build() {
        // A cancel before build() began returns null at once and fetches nothing.
        if (!start()) {
            return null;
        }
        // Fixed tracks come first, then the entries in array order, with each feed's episodes in
        // the feed's own order.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[] entry : entries) {
                // Cancellation is checked only between entries, so a feed fetch already under way
                // runs until it ends or times out.
                if (state == TaskState.CANCELLED) {
                    return null;
                }
                TrackType type = TrackType.fromCode(entry[3]);
                if (type == TrackType.FEED) {
                    items.addAll(readFeed(entry[0]));
                } else {
                    // Non-feed entries keep their file, title and description; the artist, album
                    // and year fields, which feed episodes fill, stay empty.
                    items.add(new AudioItem(type, entry[0], entry[1], entry[2], "", "", ""));
                }
            }
        } catch (IOException e) {
            // One unreadable feed fails the whole build, and none of the items gathered so far is
            // returned.
            finish(TaskState.FAILED);
            return null;
        } catch (XmlPullParserException e) {
            finish(TaskState.FAILED);
            return null;
        }
        // Catches a cancel that came during the last entry, so a late cancel still returns null.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        finish(TaskState.FINISHED);
        return new Playlist(id, name, description, owner, items, shuffleMode, repeatMode);
    }

    /** Asks a running or pending build to stop; build() then returns null. */
    public synchronized void cancel() {
        // Synchronized with start and finish, so a cancel cannot be overwritten by RUNNING or by a
        // final state set at the same moment.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** Not built yet. */
    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    /** build() is running. */
    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** Moves from PENDING to RUNNING; false when cancelled before the build began. */
    private synchronized boolean start() {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** A cancel that came while build() ran is kept. */
    private synchronized void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    private static String at(String[] values, int i) {
        // Treats a null array, a short array and a null element alike as "".
        return values != null && i < values.length && values[i] != null ? values[i] : "";
    }

    /** Fetches an RSS feed and returns its episodes. */
    private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
        // The fifteen-second timeouts apply to connecting and to each read; a timeout surfaces as
        // an IOException and fails the build.
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Only 200 is accepted, and the exception message names the status and the feed URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
            }
            InputStream in = connection.getInputStream();
            try {
                return parseFeed(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The episodes of an RSS 2.0 feed: one remote ("url") item per &lt;item&gt; with an enclosure, titled
     * by the item's title. Its artist is the episode's author (itunes:author or author, else the show's),
     * its album the show (the channel's title) and its year the publication date as written.
     */
    static List<AudioItem> parseFeed(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns the prefixed name, which is how "itunes:author" can
        // match as a plain string.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<String[]> episodes = new ArrayList<String[]>();
        String show = "";
        String showAuthor = "";
        // {enclosure url, title, description, author, pubDate} of the item being read.
        String[] episode = null;
        // Depth counts open elements: rss is 1, channel is 2 and the channel's own title is 3.
        // nextText leaves the parser on the element's end tag, which the loop then steps past
        // without seeing, so each nextText branch lowers depth itself. Without that, every such
        // element would leave depth one too high.
        int depth = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                depth++;
                String tag = parser.getName();
                // A new item starts a fresh record, and every later tag, at any depth, is read as
                // an episode field until the item ends.
                if ("item".equals(tag)) {
                    episode = new String[] {"", "", "", "", ""};
                } else if (episode != null) {
                    if ("enclosure".equals(tag)) {
                        String url = parser.getAttributeValue(null, "url");
                        // An enclosure without a url attribute leaves the episode's URL empty, and
                        // the episode is dropped later.
                        episode[0] = url != null ? url : "";
                    } else if ("title".equals(tag)) {
                        episode[1] = parser.nextText().trim();
                        depth--;
                    } else if ("description".equals(tag)) {
                        episode[2] = parser.nextText().trim();
                        depth--;
                    } else if ("itunes:author".equals(tag) || "author".equals(tag)) {
                        // Whichever author tag comes last inside the item wins.
                        episode[3] = parser.nextText().trim();
                        depth--;
                    } else if ("pubDate".equals(tag)) {
                        episode[4] = parser.nextText().trim();
                        depth--;
                    }
                } else if (depth == 3 && "title".equals(tag)) {
                    // rss > channel > title
                    show = parser.nextText().trim();
                    // The depth test skips deeper titles, such as one inside the channel's image
                    // element at depth 4.
                    depth--;
                } else if (depth == 3 && "itunes:author".equals(tag)) {
                    showAuthor = parser.nextText().trim();
                    depth--;
                }
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
                if ("item".equals(parser.getName()) && episode != null) {
                    // Items without an enclosure URL, such as text-only posts, are dropped.
                    if (episode[0].length() > 0) {
                        episodes.add(episode);
                    }
                    episode = null;
                }
            }
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String[] e : episodes) {
            // The author falls back from the episode's author to the show's itunes:author to the
            // show title. For example, an episode with no author, in a show with no itunes:author,
            // gets the show title as its artist.
            String author = e[3].length() > 0 ? e[3] : (showAuthor.length() > 0 ? showAuthor : show);
            items.add(new AudioItem(TrackType.URL, e[0], e[1], e[2], author, show, e[4]));
        }
        return items;
    }
}
