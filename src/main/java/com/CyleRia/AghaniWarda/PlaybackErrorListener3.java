/*
 * Carries one AudioItem through a metadata load; on success, onLoaded passes that same item and
 * the loaded TrackMetadata to notifyTrackReady on Audio145712, while failures go to onError.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackErrorListener3 implements LoadListener {
	final Audio145712 audio;
	final AudioItem item;
	PlaybackErrorListener3( Audio145712 audio, AudioItem item ) {
		this.audio = audio;
		this.item = item;
	}
	public final void onLoaded( TrackMetadata result ) {
		audio.notifyTrackReady( item, result );
	}
	/**
	 * Codes -3 and -1 record msg as lastBad7Html; every other code is ignored.
	 */
	public final void onError( String msg, int code ) {
		String message = "onError: " + code + " for: " + msg;
		switch ( code ) {
			case -3:
			case -1:
				audio.lastBad7Html = msg;
				break;
			default:
				break;
		}
	}
}
