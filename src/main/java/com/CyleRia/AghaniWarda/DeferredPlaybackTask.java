package com.CyleRia.AghaniWarda;

final class DeferredPlaybackTask
implements Runnable
{
	DeferredPlaybackTask(Audio145783 a, AudioItem i, TrackMetadata s)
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

		//initialize the metadata dialog with this data, so dialog 2 shows this item's data
		audio.setTrackInfo(item, source);

		//show the metadata
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
	final Audio145783 audio;
	final AudioItem item;
	final TrackMetadata source;
}
