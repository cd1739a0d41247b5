package com.CyleRia.AghaniWarda;

final class TrackInfoListenerAlt
implements InfoCallback2
{
	TrackInfoListenerAlt(Audio145708 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	
	@Override
	public final void onMetadataLoaded(TrackDetails source)
	{
		//no longer needed
		audio.removeDialog(3);

		//if progress is showing, kill it
		audio.dismissMetadataProgress();

		audio.trackInfoTitle = item.getTitle();

		// A null source still opens the dialog, with empty artist, album and year.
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

		// Always blank on this path.
		audio.trackInfoShoutcast = "";
		audio.trackInfoLocation = item.getLocation();

		audio.launchBrowserMetadata();

		// Set before showDialog(2); the dialog's OK and cancel listeners clear it when it closes.
		audio.showingTrackInfo = true;
		audio.clearPendingTask();
		audio.showDialog(2);
	}

	final Audio145708 audio;
	final AudioItem item;
}
