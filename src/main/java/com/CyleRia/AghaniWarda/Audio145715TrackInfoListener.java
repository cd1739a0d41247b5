package com.CyleRia.AghaniWarda;

final class Audio145715TrackInfoListener implements InfoCallback2
{
	Audio145715TrackInfoListener(Audio145715 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackDetails details)
	{
		// Closes dialog 3 before filling the info fields and opening dialog 2.
		activity.removeDialog(3);
		Audio145715.access$5000(activity);
		activity.infoTitle = item.getTitle();
		// With null details the dialog still opens, showing empty album, artist and year.
		if(details != null)
		{
			activity.infoAlbum = details.getAlbum();
			activity.infoArtist = details.getArtist();
			activity.infoYear = details.getYear();
		} else
		{
			activity.infoAlbum = "";
			activity.infoArtist = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoLocation = item.getLocation();
		Audio145715.access$4600(activity);
		activity.infoDialogShown = true;
		Audio145715.access$5300(activity);
		activity.showDialog(2);
	}

	final Audio145715 activity;
	final AudioItem item;
}
