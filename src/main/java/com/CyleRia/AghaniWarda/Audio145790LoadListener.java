/*
 * Metadata load listener for one item on Audio145790. Success forwards the stored item and the
 * metadata to postTrackMetadata; some error codes note the failing source in lastBadHtml.
 */
package com.CyleRia.AghaniWarda;

final class Audio145790LoadListener
	implements LoadListener
{
	Audio145790LoadListener(Audio145790 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onLoaded(TrackMetadata metadata)
	{
		activity.postTrackMetadata(item, metadata);
	}

	@Override
	public final void onError(String source, int code)
	{
		String message;
		switch(code)
		{
		default:
			break;

		// Only codes -3 and -1 record the failing source; any other code leaves lastBadHtml
		// unchanged.
		case -3: 
		case -1: 
			activity.lastBadHtml = source;
			break;
		}
		message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(source).toString();
	}

	final Audio145790 activity;
	/**
	 * The item this load was started for.
	 */
	final AudioItem item;
}
