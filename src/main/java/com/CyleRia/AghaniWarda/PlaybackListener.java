package com.CyleRia.AghaniWarda;

final class PlaybackListener implements LoadListener {
	
	private final Audio145688 audio;
	private final AudioItem item;

	PlaybackListener(Audio145688 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackMetadata result) {
		audio.showTrackInfo(item, result);
	}
	@Override
	public final void onError(String html, int errorCode) {
		String s = "onError: " + errorCode + " for: " + html;
		// Only error codes -3 and -1 keep the page text in lastBadHtml; other codes are dropped.
		switch (errorCode) {
		case -3:
		case -1:
			audio.lastBadHtml = html;
			return;
		}
	}
}
