package com.CyleRia.AghaniWarda;

final class Audio145714TrackInfoUpdater
	implements Runnable
{
	Audio145714TrackInfoUpdater(Audio145714 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio145714.access$5000(activity);
		Audio145714.access$5300(activity);
		activity.infoTitle = item.getTitle();
		activity.infoAlbum = "";
		activity.infoArtist = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoLocation = item.getLocation();
		Audio145714.access$4600(activity);
		activity.infoDialogShown = true;
		activity.showDialog(2);
	}

	final Audio145714 activity;
	final AudioItem item;
}
