/*
 * Keeps per-URI download state for cached audio in insertion order. Every access to the items goes
 * through the object's monitor. Setters go through a private get-or-create lookup, and setStatus
 * is the only path that notifies the listener. The parcel code and the JSON pair write and read
 * the same values per item in matching order, and neither carries the listener.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: Internet URI -> CacheItem. Setters create the item of an unknown URI. A status
 * change is told to the listener. It travels in intents as a Parcelable and is stored as JSON by
 * AudioCacheSaver and AudioCacheLoader. Downloaded files go under the app's cache folder "audio".
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable
{
	/** A shared empty map that stands for "no cache"; AudioCacheService replaces it with a new one. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap("");

	/**
	 * LinkedHashMap keeps insertion order, so iteration and parcels list items in the order they
	 * were first created.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private final String cacheDirectory;
	/**
	 * At most one listener; setting another replaces it. It is neither parcelled nor saved.
	 */
	private AudioCacheListener listener;

	public AudioCacheMap( Context context )
	{
		this(new File(context.getCacheDir(), "audio").getPath());
	}

	private AudioCacheMap( String cacheDirectory )
	{
		this.cacheDirectory = cacheDirectory;
	}

	/**
	 * Get-or-create lookup with no lock of its own. Every caller is synchronized, or, as in
	 * createFromParcel, works on a map no other thread can see yet.
	 */
	private CacheItem item( String uri )
	{
		CacheItem item = items.get(uri);

		if (item == null)
		{
			item = new CacheItem();
			items.put(uri, item);
		}

		return(item);
	}

	/**
	 * Never returns null: an unknown URI gets CacheItem.empty() and is not added. A known URI
	 * returns the stored item itself, so changing it changes the map.
	 */
	@Override
	public synchronized CacheItem getItem( String uri )
	{
		CacheItem item = items.get(uri);

		return(item != null ? item : CacheItem.empty());
	}

	@Override
	public String getCacheDirectory( )
	{
		return(cacheDirectory);
	}

	@Override
	public synchronized void setListener( AudioCacheListener listener )
	{
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress( String fromUri, int percentage )
	{
		// Any setter on an unknown URI adds an item. Afterwards hasItem is true, while isCached
		// stays false.
		item(fromUri).progress = percentage;
	}

	@Override
	public synchronized void setProgressAndStatus( String fromUri, int percentDownloaded, CacheState status )
	{
		// The lock is held across both calls, so no other thread sees the new progress with the
		// old status; the nested calls re-enter the same monitor.
		setProgress(fromUri, percentDownloaded);
		setStatus(fromUri, status);
	}

	@Override
	public synchronized void setStatus( String fromUri, CacheState status )
	{
		CacheItem item = item(fromUri);
		// Identity comparison suits enum constants. For example, two calls with the same status
		// give a single notification.
		boolean changed = item.status != status;

		item.status = status;
		// The listener runs on the caller's thread while this map's lock is held.
		if (changed && (listener != null)) listener.onStatusChanged(fromUri, status);
	}

	@Override
	public synchronized void setPath( String fromUri, String toPath )
	{
		item(fromUri).path = toPath;
	}

	@Override
	public synchronized void setDownloaded( String fromUri, boolean downloaded )
	{
		item(fromUri).downloaded = downloaded;
	}

	@Override
	public synchronized boolean hasItem( String fromUri )
	{
		return(items.containsKey(fromUri));
	}

	@Override
	public synchronized boolean isCached( String fromUri )
	{
		CacheItem item = items.get(fromUri);

		return((item != null) && item.downloaded);
	}

	@Override
	public CacheState getStatus( String fromUri )
	{
		return(getItem(fromUri).status);
	}

	@Override
	public String getFilePath( String fromUri )
	{
		return(getItem(fromUri).path);
	}

	@Override
	public synchronized String getSourceUri( String fileName )
	{
		// Linear scan in insertion order, and the first match wins. For example, fileName
		// 1a2b3c4d_x.mp3 matches the path /cache/audio/1a2b3c4d_x.mp3 by its last name. With no
		// match the method returns an empty string.
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			String path = entry.getValue().path;

			if (path.equals(fileName) || new File(path).getName().equals(fileName)) return(entry.getKey());
		}

		return("");
	}

	/**
	 * The URI's hash, then the last segment of its path, so each URI gets its own file and keeps
	 * its extension.
	 */
	@Override
	public String allocatePath( String internetUri )
	{
		String name = internetUri.replaceAll("[?#].*$", "");

		// Keeps the text after the last slash and replaces every character outside letters,
		// digits, dot, underscore and hyphen with an underscore. For example, my song(1).mp3
		// becomes my_song_1_.mp3.
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");

		// %08x prints the int hash as eight hex digits, with negatives in two's complement (-1
		// gives ffffffff). The hash covers the full URI, so URIs that differ only in their query
		// still get different names unless their hashes collide.
		return(new File(cacheDirectory, String.format("%08x_%s", internetUri.hashCode(), name)).getPath());
	}

	/** The items as JSON: {"uri": {"status", "progress", "path", "downloaded"}, ...}. */
	synchronized String toJson( ) throws JSONException
	{
		JSONObject json = new JSONObject();

		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			JSONObject value = new JSONObject();

			// The status is stored by enum name, so putJson can map it back with valueOf.
			value.put("status", item.status.name());
			value.put("progress", item.progress);
			value.put("path", item.path);
			value.put("downloaded", item.downloaded);
			json.put(entry.getKey(), value);
		}

		return(json.toString());
	}

	/** Adds the items of toJson's text. */
	synchronized void putJson( String text ) throws JSONException
	{
		// Merges into the current items: URIs in the text add or overwrite entries, and all others
		// are kept. Fields are assigned directly, so no listener is called.
		JSONObject json = new JSONObject(text);

		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String uri = keys.next();
			JSONObject value = json.getJSONObject(uri);
			CacheItem item = item(uri);

			// An unknown status name throws IllegalArgumentException and a missing key throws
			// JSONException; items read before that point stay applied.
			item.status = CacheState.valueOf(value.getString("status"));
			item.progress = value.getInt("progress");
			item.path = value.getString("path");
			item.downloaded = value.getBoolean("downloaded");
		}
	}

	@Override
	public int describeContents( )
	{
		return(0);
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		out.writeString(cacheDirectory);

		synchronized (this)
		{
			// Writes the count first, then five values per item; createFromParcel reads them back
			// in exactly this order, so both must change together.
			out.writeInt(items.size());

			for (Map.Entry<String, CacheItem> entry : items.entrySet())
			{
				CacheItem item = entry.getValue();

				out.writeString(entry.getKey());
				out.writeString(item.status.name());
				out.writeInt(item.progress);
				out.writeString(item.path);
				out.writeInt(item.downloaded ? 1 : 0);
			}
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel( Parcel in )
		{
			AudioCacheMap map = new AudioCacheMap(in.readString());

			// Counts down from the written size. For example, a size of 2 reads ten values after
			// the count.
			for (int count = in.readInt(); count > 0; count--)
			{
				CacheItem item = map.item(in.readString());

				item.status = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
				item.path = in.readString();
				item.downloaded = in.readInt() != 0;
			}

			return(map);
		}

		@Override
		public AudioCacheMap[] newArray( int size )
		{
			return(new AudioCacheMap[size]);
		}
	};
}
