package com.CyleRia.AghaniWarda;

final class TrackInfoCallbackB implements
		InfoCallback2 {
	final AudioActivityB activity;
	final AudioItem item;
	TrackInfoCallbackB(AudioActivityB activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Replaces dialog 3 with dialog 2 showing the track's info.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		AudioActivityB.access$5000(activity);

		activity.trackInfoTitle = item.getTitle();

		// A null info still shows the dialog, with artist, album and year blank. Title and detail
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
		activity.trackInfoDetail = item.getDetail();

		AudioActivityB.access$4600(activity);
		activity.showingTrackInfo = true;
		AudioActivityB.access$5300(activity);
		activity.showDialog(2);
		}
	}
