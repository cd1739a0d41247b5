package com.CyleRia.AghaniWarda;

// Shows the track info dialog with only the item's own details
final class TrackInfoRunnable2 implements Runnable {
	
	final Audio145703 activity;
	final AudioItem item;
	
	TrackInfoRunnable2(Audio145703 listActivity, AudioItem itm) {
		this.activity = listActivity;
		this.item = itm;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed and the task cleared first. Only the item's own title and extra text
		// are used, and the fetched fields are set empty.
		activity.removeDialog(3);
		activity.clearTrackInfoState();
		activity.clearTrackInfoTask();
		
		activity.trackInfoTitle = item.c();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = item.d();
		activity.resolveTrackInfoIcon();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
