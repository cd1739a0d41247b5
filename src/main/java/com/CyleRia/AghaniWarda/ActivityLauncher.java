/*
 * Holds a context and an intent so that starting the activity can be posted or run later as a
 * Runnable.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher implements Runnable
{
	public ActivityLauncher(Context c, Intent i)
	{
		context = c;
		intent = i;
	}

	@Override
	public final void run()
	{
		context.startActivity(intent);
	}

	private final Context context;
	private final Intent intent;
}
