package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and description. The other fields are cleared so values
 * from an earlier track never remain.
 */
final class ShowTrackInfoTaskB implements Runnable {
	final Audio145622 activity;
	final AudioItem item;
	ShowTrackInfoTaskB(Audio145622 activity, AudioItem clicked) {
		this.activity = activity;
		this.item = clicked;
		}

	public final void run() {
		activity.removeDialog(3);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.showingTrackInfo = true;
		activity.showDialog(2);
		}
	}
