package com.CyleRia.AghaniWarda;

final class TrackInfoCallback6 implements
		InfoCallback2 {
	final AudioActivity activity;
	final AudioItem item;
	TrackInfoCallback6(AudioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Replaces dialog 3 with dialog 2 showing the track's info.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		AudioActivity.access$5000(activity);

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

		AudioActivity.access$4600(activity);
		activity.showingTrackInfo = true;
		AudioActivity.access$5300(activity);
		activity.showDialog(2);
		}
	}
