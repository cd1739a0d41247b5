/*
 * Holds a list of items plus a permutation of their indexes. In SEQUENTIAL mode position k plays
 * item k, and in SHUFFLE mode it plays order[k]. next and previous move currentIndex through
 * positions using positionOf and indexAt, so switching mode changes the route without touching the
 * list. The list is copied on construction and never changes afterwards, so order stays a
 * permutation of 0..size-1, and currentIndex is -1 only for an empty list.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen, with the current track, the shuffle order and the modes that decide
 * which track comes next. Built by PlaylistBuilder, saved and loaded by PlaylistStorage.
 * The id names the playlist and is also the asset folder of its asset tracks.
 */
public final class Playlist {

    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final String description;
    private final String owner;
    private final List<AudioItem> items;
    /** order[k] is the item index played k-th when shuffling. */
    private int[] order;
    private int currentIndex;
    private ShuffleMode shuffleMode;
    private RepeatMode repeatMode;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, String description, String owner, List<AudioItem> items,
            ShuffleMode shuffleMode, RepeatMode repeatMode) {
        // Null strings become empty, so the getters never return null and isSamePlaylist can
        // compare ids directly.
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.description = description != null ? description : "";
        this.owner = owner != null ? owner : "";
        // Copied, so later changes to the caller's list do not reach the playlist.
        this.items = new ArrayList<AudioItem>(items);
        this.shuffleMode = shuffleMode != null ? shuffleMode : ShuffleMode.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        this.currentIndex = this.items.isEmpty() ? -1 : 0;
        // The order starts as the identity 0,1,2,...; in SHUFFLE mode it is reshuffled at once
        // with item 0 first.
        this.order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (this.shuffleMode == ShuffleMode.SHUFFLE) {
            shuffle();
        }
    }

    /**
     * True when the screen's tracks cannot be listed at once because one of them is a podcast feed
     * ("feed" in the track_types array), which the playlist manager must expand into its episodes.
     * filesRes is not read: a feed is known by its type alone.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
        Resources resources = context.getResources();
        // One FEED code anywhere is enough, and an empty array returns false.
        for (String code : resources.getStringArray(trackTypesRes)) {
            if (TrackType.fromCode(code) == TrackType.FEED) {
                return true;
            }
        }
        return false;
    }

    /** The playlist's id; it is also the asset folder its asset tracks are read from. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Class name of the screen that built the playlist. */
    public String getOwner() {
        return owner;
    }

    /** A copy of the tracks in list order. */
    public List<AudioItem> getTracks() {
        // Callers get a snapshot, and editing it does not change the playlist.
        return new ArrayList<AudioItem>(items);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an index outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of the item at index, or null for an index outside the list. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    /** Index of the first item that is the same track as item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this URI, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string match on the stored URI; of several duplicates, the first one wins.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The current track's index in the list, or -1 for an empty list. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes index current; an index outside the list is ignored. */
    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // The index >= 0 test keeps -1 from matching an empty list's currentIndex of -1.
        return index >= 0 && index == currentIndex;
    }

    /** The current item, or null for an empty list. */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    /** Sets the mode only; shuffle() makes a new order. */
    public void setShuffleMode(ShuffleMode mode) {
        if (mode != null) {
            shuffleMode = mode;
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (mode != null) {
            repeatMode = mode;
        }
    }

    /** The playback service's state for this list, copied from the service. */
    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        if (state != null) {
            playerState = state;
        }
    }

    /**
     * Makes a new random playing order. The current track comes first, so the others all follow
     * before the order repeats.
     */
    public void shuffle() {
        // Example with four items and currentIndex 2: rest is {0,1,3}, shuffled to e.g. {3,0,1},
        // giving order {2,3,0,1}. On an empty list both loops add nothing and order stays empty.
        List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                rest.add(Integer.valueOf(i));
            }
        }
        Collections.shuffle(rest, RANDOM);
        int k = 0;
        if (isValidIndex(currentIndex)) {
            order[k++] = currentIndex;
        }
        for (Integer i : rest) {
            order[k++] = i.intValue();
        }
    }

    /**
     * Moves to the next track in the playing order (the list order, or the shuffled order in SHUFFLE
     * mode). MANUAL always moves and wraps from the last track to the first. COMPLETED follows the
     * repeat mode: ONE_TRACK stays, ALL_TRACKS wraps, OFF stops at the last track.
     * Returns false when the current track did not change for that reason (OFF at the end, ONE_TRACK,
     * or an empty list).
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // ONE_TRACK is tested before the end-of-list case, so it holds even on the last track.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
            return false;
        }
        // Example in SHUFFLE with order {2,0,1} and currentIndex 1: positionOf gives 2, so
        // position 3 passes the end. MANUAL then wraps to position 0 and item 2, while COMPLETED
        // with OFF returns false and item 1 stays current.
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /** Moves to the previous track in the playing order, wrapping from the first to the last. */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        // Wraps regardless of the repeat mode: from position 0 it goes to the last position, which
        // is item order[size-1] in SHUFFLE mode.
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            position = items.size() - 1;
        }
        currentIndex = indexAt(position);
    }

    /**
     * True when other is a Playlist with this playlist's id: the same playlist, even when it is a
     * reloaded copy.
     */
    public boolean isSamePlaylist(Object other) {
        // An empty id never matches, so two playlists built without ids are never treated as the
        // same.
        return other instanceof Playlist && id.length() > 0 && id.equals(((Playlist) other).id);
    }

    /** True when other holds the same tracks in the same playing order, so it needs no reshuffle. */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int k = 0; k < items.size(); k++) {
            // Compares position by position through each list's own indexAt, so a shuffled list
            // and a sequential list with the same play order count as equal.
            if (!items.get(indexAt(k)).getUri().equals(other.items.get(other.indexAt(k)).getUri())) {
                return false;
            }
        }
        return true;
    }

    int[] getOrder() {
        // Returns a copy, so saving the order cannot change the live one.
        return order.clone();
    }

    /** Restores a saved order; one that does not fit the list is ignored. */
    void setOrder(int[] savedOrder) {
        // Accepts only a permutation of 0..size-1. For three items, {2,0,1} is kept, {0,2,2} fails
        // on the repeated 2 and {0,1} fails on length; a rejected order leaves the current one in
        // place.
        if (savedOrder.length != items.size()) {
            return;
        }
        boolean[] seen = new boolean[savedOrder.length];
        for (int i : savedOrder) {
            if (i < 0 || i >= seen.length || seen[i]) {
                return;
            }
            seen[i] = true;
        }
        // Cloned, so the caller's array cannot change the order later.
        order = savedOrder.clone();
    }

    /** Index of the item played at position of the playing order. */
    private int indexAt(int position) {
        // Outside SHUFFLE the order array is ignored, even when it holds a shuffled permutation.
        return shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
    }

    /** Position of item index in the playing order (-1 for none). */
    private int positionOf(int index) {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return index;
        }
        // A linear search; an index that is not in order, such as -1, gives -1.
        for (int k = 0; k < order.length; k++) {
            if (order[k] == index) {
                return k;
            }
        }
        return -1;
    }
}
