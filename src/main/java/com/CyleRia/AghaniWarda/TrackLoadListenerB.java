package com.CyleRia.AghaniWarda;

final class TrackLoadListenerB implements LoadListener {
	final AudioActivityB activity;
	final AudioItem item;

	TrackLoadListenerB(AudioActivityB activity, AudioItem clicked) {
		this.activity = activity;
		item = clicked;
		}

	public final void onMetadataReady(TrackMetadata loadedMetadata) {
		AudioActivityB.access$3700(activity, item, loadedMetadata);
		}

	/**
	 * For error codes -3 and -1 the html is kept in lastHtml. All other codes are ignored.
	 */
	public final void onError(String html, int error) {
		String msg = "onError: " + error + " for: " + html;

		switch (error) {
			case -3:
			case -1:
				activity.lastHtml = html;
				break;

			}
		}

	}
