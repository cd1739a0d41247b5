package com.CyleRia.AghaniWarda;

final class TrackLoadCallback2 implements LoadListener {
	TrackLoadCallback2(Audio145699 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	public void onLoaded(TrackMetadata data) {
		audio.postTrackInfo(item, data);
	}

	/**
	 * For codes -3 and -1 only, the directory is stored in lastBadHtml. All other codes are
	 * ignored.
	 */
	public void onError(String directory, int errorCode) {
		String message = (new StringBuilder())
			.append("onError: ").append(errorCode)
			.append(" for: ").append(directory)
			.toString();
		switch (errorCode) {
		case -3: 
		case -1: 
			audio.lastBadHtml = directory;
			break;
		}
	}

	private final Audio145699 audio;
	private final AudioItem item;
}
