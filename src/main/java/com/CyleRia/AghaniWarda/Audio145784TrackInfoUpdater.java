/*
 * Runnable that opens dialog 2 for an item without fetched details. The title and description come
 * from the item; album, artist, year and shoutcast are blanked; then showingTrackInfo is set.
 */
package com.CyleRia.AghaniWarda;

final class Audio145784TrackInfoUpdater
	implements Runnable
{
	Audio145784TrackInfoUpdater(Audio145784 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoAlbum = "";
		activity.trackInfoArtist = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio145784 activity;
	final AudioItem item;
}
