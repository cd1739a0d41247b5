package com.CyleRia.AghaniWarda;

/**
 * Fills the owner's track fields from the loaded info, then swaps dialog 3 for dialog 2, which is
 * shown after every field is set.
 */
final class PrimaryTrackInfoCallback implements TrackInfoListener {
	final AudioItem item;

	PrimaryTrackInfoCallback(Audio145791 owner, AudioItem audioItem) {
		audio = owner;
		item = audioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		audio.removeDialog(3);
		Audio145791.access$5000(audio);
		audio.trackTitle = item.getTitle();
		// A null info blanks artist, album and year so no stale values remain.
		if (info != null) {
			audio.trackArtist = info.getArtist();
			audio.trackAlbum = info.getAlbum();
			audio.trackYear = info.getYear();
		} else {
			audio.trackArtist = "";
			audio.trackAlbum = "";
			audio.trackYear = "";
		}
		audio.trackShoutcast = "";
		audio.trackSource = item.getSource();
		Audio145791.access$4600(audio);
		audio.showingTrackInfo = true;
		Audio145791.access$5300(audio);
		audio.showDialog(2);
	}

	final Audio145791 audio;
}
