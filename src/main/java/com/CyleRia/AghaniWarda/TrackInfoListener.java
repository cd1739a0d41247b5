/*
 * Receives looked-up info for one item, removes dialog 3, fills the activity's track info fields,
 * clears trackInfoTask and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoListener
implements InfoCallback2
{
	TrackInfoListener(Audio145707 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	
	@Override
	public final void onTrackInfo(TrackInfo source)
	{
		//no longer needed
		audio.removeDialog(3);

		audio.trackInfoTitle = item.getTitle();

		// A null result still opens dialog 2: artist, album and year become empty, while title and
		// description come from the item.
		if (source != null)
		{
			audio.trackInfoArtist = source.getArtist();
			audio.trackInfoAlbum = source.getAlbum();
			audio.trackInfoYear = source.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}

	final Audio145707 audio;
	final AudioItem item;
}
