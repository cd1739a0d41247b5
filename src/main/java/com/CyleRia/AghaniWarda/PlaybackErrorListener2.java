/*
 * Load callback for one AudioItem on Audio145787: loaded metadata is passed on to postTrackInfo,
 * and some errors are recorded on the activity.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackErrorListener2
implements LoadListener
{
	final Audio145787 activity;
	final AudioItem item;

	PlaybackErrorListener2(Audio145787 audio145797, AudioItem audioitem)
	{
		activity = audio145797;
		item = audioitem;
	}

	@Override
	public final void onError(String s, int i)
	{
		String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
		switch(i)
		{
			default:
				break;

			// Only codes -1 and -3 store the failing string in lastBadHtml; any other code is
			// ignored.
			case -1: 
			case -3: 
				activity.lastBadHtml = s;
				break;
		}
	}

	@Override
	public final void onLoaded(TrackMetadata trackmetadata)
	{
		activity.postTrackInfo(item, trackmetadata);
	}
}
