package com.CyleRia.AghaniWarda;

final class TrackInfoTask
implements Runnable
{
	TrackInfoTask(Audio145707 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	
	@Override
	public final void run()
	{
		//no longer needed
		audio.removeDialog(3);

		audio.trackInfoTask = null;

		// Fallback without metadata: only title and description come from the item, the rest
		// stays blank.
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// Cleared again by the dialog's OK and cancel listeners.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
	final Audio145707 audio;
	final AudioItem item;
}
