/*
 * Closes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audio145693 activity;

	TrackInfoErrorTask(Audio145693 activity) {
		this.activity = activity;
		}

	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
		}

	}
