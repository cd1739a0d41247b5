package com.CyleRia.AghaniWarda;

final class ItemLoadListener
implements LoadListener
{
	ItemLoadListener(Audio145707 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	
	@Override
	public final void onLoaded(TrackMetadata source)
	{
		// Pairs the loaded metadata with the item captured at construction.
		audio.onMetadataResult(item, source);
	}
	
	
	@Override
	public final void onError(String filePath, int errorCode)
	{
		String logEntry = "onError: " + errorCode + " for: " + filePath;
		
        // Only codes -3 and -1 record the path in lastBadHtml; any other code is ignored.
        switch (errorCode)
        {
			//remember the path that failed
			case -3:
            case -1:
            	audio.lastBadHtml = filePath;
            	break;
		}
	}
	final Audio145707 audio;
	final AudioItem item;
}
