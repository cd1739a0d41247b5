package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and detail. The other fields are cleared so values
 * from an earlier track never remain.
 */
final class ShowTrackInfoTask implements Runnable {
	final AudioActivity activity;
	final AudioItem item;
	ShowTrackInfoTask(AudioActivity activity, AudioItem clicked) {
		this.activity = activity;
		this.item = clicked;
		}

	public final void run() {
		activity.removeDialog(3);
		AudioActivity.access$5000(activity);
		AudioActivity.access$5300(activity);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetail = item.getDetail();

		AudioActivity.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		}
	}
