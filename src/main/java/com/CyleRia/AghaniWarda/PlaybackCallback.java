/*
 * Forwards metadata loaded for one AudioItem to Audio145629.postTrackInfo. On error codes -3 or -1
 * it records the failing URL in lastBadHtml; other codes change nothing.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackCallback implements LoadListener {
	final Audio145629 audio;
	final AudioItem item;

	PlaybackCallback(final Audio145629 m, final AudioItem i) { audio = m; item = i; }

	@Override
	public final void onLoaded(final TrackMetadata info) { audio.postTrackInfo(item, info); }
	@Override
	public final void onError(final String url, final int error) {
		final String desc = "onError: " + error + " for: " + url;
		switch (error) {
			case -3: case -1:
				audio.lastBadHtml = url;
				break;
		}
	}
}
