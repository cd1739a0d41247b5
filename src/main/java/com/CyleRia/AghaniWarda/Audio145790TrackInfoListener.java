/*
 * Receives track details for one item on Audio145790. It fills the activity's title and
 * description from the item, and album, artist and year from the details. It then sets
 * showingTrackInfo and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class Audio145790TrackInfoListener implements InfoCallback2
{
	Audio145790TrackInfoListener(Audio145790 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo details)
	{
		// Closes dialog 3 before filling the info fields and opening dialog 2.
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		// With null details the dialog still opens, showing empty album, artist and year.
		if(details != null)
		{
			activity.trackInfoAlbum = details.getAlbum();
			activity.trackInfoArtist = details.getArtist();
			activity.trackInfoYear = details.getYear();
		} else
		{
			activity.trackInfoAlbum = "";
			activity.trackInfoArtist = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast is cleared on both branches, so no earlier value carries over.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The flag is true before showDialog runs, so dialog 2 is created with it already set.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio145790 activity;
	final AudioItem item;
}
