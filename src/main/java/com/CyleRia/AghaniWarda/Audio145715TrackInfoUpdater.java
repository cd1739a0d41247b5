package com.CyleRia.AghaniWarda;

final class Audio145715TrackInfoUpdater
	implements Runnable
{
	Audio145715TrackInfoUpdater(Audio145715 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio145715.access$5000(activity);
		Audio145715.access$5300(activity);
		activity.infoTitle = item.getTitle();
		activity.infoAlbum = "";
		activity.infoArtist = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoLocation = item.getLocation();
		Audio145715.access$4600(activity);
		activity.infoDialogShown = true;
		activity.showDialog(2);
	}

	final Audio145715 activity;
	final AudioItem item;
}
