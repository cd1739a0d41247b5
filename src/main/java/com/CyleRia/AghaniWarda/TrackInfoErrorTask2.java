/*
 * Removes dialog 3 and shows a long toast, using the activity as context, saying the track info
 * could not be fetched.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorTask2
implements Runnable
{
	TrackInfoErrorTask2(Audio145707 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void run()
	{
		//no longer needed
		audio.removeDialog(3);

		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	final Audio145707 audio;
}
