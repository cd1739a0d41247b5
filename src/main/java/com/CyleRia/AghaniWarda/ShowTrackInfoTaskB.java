package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and detail. The other fields are cleared so values
 * from an earlier track never remain.
 */
final class ShowTrackInfoTaskB implements Runnable {
	final AudioActivityB activity;
	final AudioItem item;
	ShowTrackInfoTaskB(AudioActivityB activity, AudioItem clicked) {
		this.activity = activity;
		this.item = clicked;
		}

	public final void run() {
		activity.removeDialog(3);
		AudioActivityB.access$5000(activity);
		AudioActivityB.access$5300(activity);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetail = item.getDetail();

		AudioActivityB.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		}
	}
