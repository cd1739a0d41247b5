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
		// Dialog 3 is removed and the task cleared first. Only the item's own title and description
		// are used, and the fetched fields are set empty.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		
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
