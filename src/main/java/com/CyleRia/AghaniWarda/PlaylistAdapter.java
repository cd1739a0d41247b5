/*
 * Reads the playlist on every call, so notifyDataSetChanged is enough to redraw after setPlaylist;
 * a null playlist shows an empty list.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist in a screen's list, one row per track in list order, with the screen's row layout:
 * android.R.id.text1 gets the title (the URI when the title is empty), android.R.id.text2 the
 * description.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** Shows another playlist, or the same one after it changed. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the list position, not the track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it comes, so both text views are overwritten for every item
        // bound to it.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        if (item != null) {
            TextView title = (TextView) row.findViewById(android.R.id.text1);
            TextView description = (TextView) row.findViewById(android.R.id.text2);
            if (title != null) {
                // An empty title falls back to the URI, so no row shows a blank title; getTitle
                // must not return null here, since its length is read.
                title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
            }
            if (description != null) {
                description.setText(item.getDescription());
            }
        }
        return row;
    }
}
