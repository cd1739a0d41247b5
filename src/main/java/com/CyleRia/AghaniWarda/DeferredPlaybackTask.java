package com.CyleRia.AghaniWarda;

final class DeferredPlaybackTask
implements Runnable
{
	DeferredPlaybackTask(Audio145708 a, AudioItem i, TrackMetadata s)
	{
		audio = a;
		item = i;
		source = s;
	}
	
	
	@Override
	public final void run()
	{
		//progress dialog is no longer needed
		audio.removeDialog(3);

		//initialize the metadata dialog with this data
		audio.applyTrackMetadata(item, source);
		// Metadata is applied first so the browser launch and dialog 2 use this item's data.
		audio.launchBrowserMetadata();

		//show the metadata and play the movie
		audio.showingTrackInfo = true;
		audio.showDialog(2);

		// Playback starts only after the dialog is shown, using the item's file path.
		String filePath = item.getFilePath();
		audio.playMovie(filePath);
	}
	final Audio145708 audio;
	final AudioItem item;
	final TrackMetadata source;
}
