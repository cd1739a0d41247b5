/*
 * Opens Audio145796's track-info dialog for an item with only its title and description, with the
 * other fields blank.
 */
package com.CyleRia.AghaniWarda;

final class ShowTrackInfoRunnable
implements Runnable
{
	final Audio145796 activity;
	final AudioItem item;

	ShowTrackInfoRunnable(Audio145796 audio145796, AudioItem audioitem)
	{
		activity = audio145796;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		// Blank fields are written so that values left from the last shown item are not reused.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
