/*
 * Implements the view-controller hooks as an inert controller: it reports disabled, binds and
 * attaches nothing, and gives layout id 0.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DefaultPlaybackStrategy extends AbstractViewController
{

	public DefaultPlaybackStrategy()
	{
	}

	@Override
	protected final boolean isEnabled()
	{
		return false;
	}

	@Override
	protected final boolean bindView(Activity activity, View view)
	{
		return false;
	}

	@Override
	public final boolean attach(Activity activity, ViewGroup viewgroup, ActivityHost activityhost)
	{
		// Returning false reports that nothing was attached, and the view group is left untouched.
		return false;
	}

	@Override
	protected final int getLayoutId()
	{
		return 0;
	}
}
