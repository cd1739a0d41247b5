/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable4
implements Runnable
{
	final Audio145796 owner;

	TrackInfoErrorRunnable4(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		// The value 1 is Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
