package com.CyleRia.AghaniWarda;

final class TrackLoadListener3 implements LoadListener {
	final Audio145693 activity;
	final AudioItem item;

	TrackLoadListener3(Audio145693 activity, AudioItem clicked) {
		this.activity = activity;
		item = clicked;
		}

	public final void onLoaded(TrackMetadata loadedMetadata) {
		activity.applyTrackMetadata(item, loadedMetadata);
		}

	/**
	 * For error codes -3 and -1 the html is kept in lastBadHtml. All other codes are ignored.
	 */
	public final void onError(String html, int error) {
		String msg = "onError: " + error + " for: " + html;

		switch (error) {
			case -3:
			case -1:
				activity.lastBadHtml = html;
				break;

			}
		}

	}
