/*
 * Receives a metadata load result for one AudioItem. On success it passes the item and result to
 * the player's postTrackInfo. Error codes -1 and -3 store the failing path in lastBadHtml, and
 * other codes are ignored.
 */
package com.CyleRia.AghaniWarda;

final class PlayerEventListenerOne implements LoadListener {
	final Audio145695 player;
	final AudioItem item;
	
	PlayerEventListenerOne(Audio145695 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(final TrackMetadata result) {
		this.player.postTrackInfo(this.item, result);
	}
	
	@Override
	public final void onError(String path, int error) {
		final String p = path;
		final int err = error;
		String message = new StringBuilder("onError: ").append(err).append(" for: ").append(p).toString();
		switch (err) {
		case -3:
		case -1:
			this.player.lastBadHtml = p;
		}
	}
}
