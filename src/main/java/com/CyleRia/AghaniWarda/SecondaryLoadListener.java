/*
 * Passes loaded TrackMetadata for its item to the owner's deliverMetadata; on error it may record
 * the failing html.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryLoadListener implements LoadListener {
	final AudioItem item;

	SecondaryLoadListener(Audio145792 owner, AudioItem audioItem) {
		audio = owner;
		item = audioItem;
	}

	@Override
	public final void onLoaded(TrackMetadata result) {
		audio.deliverMetadata(item, result);
	}

	@Override
	public final void onError(String html, int errorCode) {
		StringBuilder sb = new StringBuilder();
		sb.append("onError: ");
		sb.append(errorCode);
		sb.append(" for: ");
		sb.append(html);
		sb.toString();
		switch (errorCode) {
		// Only codes -3 and -1 store html in lastBadHtml. Example: code -2 leaves the previous
		// value unchanged.
		case -3:
		case -1:
			audio.lastBadHtml = html;
			break;
		default:
			break;
		}
	}

	final Audio145792 audio;
}
