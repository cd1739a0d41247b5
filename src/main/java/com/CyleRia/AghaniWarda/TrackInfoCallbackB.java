package com.CyleRia.AghaniWarda;

final class TrackInfoCallbackB implements
		InfoCallback2 {
	final Audio145622 activity;
	final AudioItem item;
	TrackInfoCallbackB(Audio145622 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Replaces dialog 3 with dialog 2 showing the track's info.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);

		activity.trackInfoTitle = item.getTitle();

		// A null info still shows the dialog, with artist, album and year blank. Title and description
		// always come from the item.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
			} else {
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
