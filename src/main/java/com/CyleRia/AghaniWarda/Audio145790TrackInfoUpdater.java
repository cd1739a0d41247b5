/*
 * Runnable that opens dialog 2 using only the item's title and description. Album, artist, year
 * and shoutcast are blanked first, then showingTrackInfo is set.
 */
package com.CyleRia.AghaniWarda;

final class Audio145790TrackInfoUpdater
	implements Runnable
{
	Audio145790TrackInfoUpdater(Audio145790 audio, AudioItem audioItem)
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

	final Audio145790 activity;
	final AudioItem item;
}
