package com.CyleRia.AghaniWarda;

final class TrackInfoCallback6 implements
		InfoCallback2 {
	final Audio145693 activity;
	final AudioItem item;
	TrackInfoCallback6(Audio145693 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Replaces dialog 3 with dialog 2 showing the track's info.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;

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

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog(2);
		}
	}
