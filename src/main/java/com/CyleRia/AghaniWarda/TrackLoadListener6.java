/*
 * LoadListener bound to one item that passes loaded metadata to owner.finalizeTrackInfoDisplay and
 * records failing requests for some error codes.
 */
package com.CyleRia.AghaniWarda;

final class TrackLoadListener6 implements LoadListener {
	final Audio145775 owner;
	final AudioItem pendingDisplay;

	TrackLoadListener6 (Audio145775 owner, final AudioItem item) {
		this.owner = owner;
		pendingDisplay = item;
	}

	@Override
	public final void onLoaded (TrackMetadata data) {
		// data is passed as received, with no null check.
		owner.finalizeTrackInfoDisplay (pendingDisplay, data);
	}

	@Override
	public final void onError (String request, int code) {
		final String message = "onError: " + code + " for: " + request;

		// Codes -3 and -1 store the request in lastBadHtml; any other code changes nothing.
		switch (code) {
		case -3:
		case -1:
			owner.lastBadHtml = request;
			break;
		default:
			break;
		}
	}
}
