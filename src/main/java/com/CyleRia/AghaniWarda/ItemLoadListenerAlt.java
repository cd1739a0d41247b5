package com.CyleRia.AghaniWarda;

final class ItemLoadListenerAlt
implements LoadListener
{
	ItemLoadListenerAlt(Audio145783 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	
	@Override
	public final void onLoaded(TrackMetadata source)
	{
		// Pairs the loaded metadata with the item captured at construction.
		audio.applyMetadata(item, source);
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
	final Audio145783 audio;
	final AudioItem item;
}
