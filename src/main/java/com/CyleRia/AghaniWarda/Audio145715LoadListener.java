package com.CyleRia.AghaniWarda;

final class Audio145715LoadListener
	implements LoadListener
{
	Audio145715LoadListener(Audio145715 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}

	@Override
	public final void onLoaded(TrackMetadata metadata)
	{
		Audio145715.access$3700(activity, item, metadata);
	}

	@Override
	public final void onError(String source, int code)
	{
		String message;
		switch(code)
		{
		default:
			break;

		// Only codes -3 and -1 record the failing source; any other code leaves failedSource
		// unchanged.
		case -3: 
		case -1: 
			activity.failedSource = source;
			break;
		}
		message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(source).toString();
	}

	final Audio145715 activity;
	final AudioItem item;
}
