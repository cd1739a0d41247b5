/*
 * Each run toggles the current-time view between visible and invisible, then flips debugFlag; a
 * null view leaves the flag unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable15 implements Runnable
{
	final Audio145781 activity;
	BlinkRunnable15(Audio145781 activity) { this.activity = activity; }
	public final void run()
	{
		if (this.activity.currentTimeView != null)
		{
			if (this.activity.debugFlag) this.activity.currentTimeView.setVisibility(View.VISIBLE);
			else this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			this.activity.debugFlag = !this.activity.debugFlag;
		}
	}
}
