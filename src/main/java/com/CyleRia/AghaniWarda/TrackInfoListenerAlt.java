/*
 * Receives looked-up info for one item, removes dialog 3, fills the track info fields, clears
 * trackInfoTask and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoListenerAlt
implements InfoCallback2
{
	TrackInfoListenerAlt(Audio145783 a, AudioItem i)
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

		// With a null result, artist, album and year become empty strings; title and description
		// still come from the item.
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

	final Audio145783 audio;
	final AudioItem item;
}
