package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and description. The other fields are cleared so values
 * from an earlier track never remain.
 */
final class ShowTrackInfoTask implements Runnable {
	final Audio145693 activity;
	final AudioItem item;
	ShowTrackInfoTask(Audio145693 activity, AudioItem clicked) {
		this.activity = activity;
		this.item = clicked;
		}

	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.pendingTrackItem = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		}
	}
