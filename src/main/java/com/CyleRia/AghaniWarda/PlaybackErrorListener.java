/*
 * Load callback for one AudioItem on Audio145796: loaded metadata is passed on to postTrackInfo,
 * and some errors are recorded on the activity.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackErrorListener
implements LoadListener
{
	final Audio145796 activity;
	final AudioItem item;

	PlaybackErrorListener(Audio145796 audio145796, AudioItem audioitem)
	{
		activity = audio145796;
		item = audioitem;
	}

	@Override
	public final void onError(String s, int i)
	{
		String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
		// Only codes -1 and -3 store the failing string in lastBad7Html; any other code is
		// ignored.
		switch(i)
		{
			default:
				break;

			case -1: 
			case -3: 
				activity.lastBad7Html = s;
				break;
		}
	}

	@Override
	public final void onLoaded(TrackMetadata trackmetadata)
	{
		activity.postTrackInfo(item, trackmetadata);
	}
}
