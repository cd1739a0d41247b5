package com.CyleRia.AghaniWarda;

final class PlaylistLoadCallback2
implements InfoCallback2
{
	final Audio145787 activity;
	final AudioItem item;

	PlaylistLoadCallback2(Audio145787 audio145797, AudioItem audioitem)
	{
		activity = audio145797;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown with them.
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the info dialog, with the item's title and description but empty
		// artist, album and year.
		if(trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
