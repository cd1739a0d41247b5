/*
 * A view controller that declines everything: it reports itself unavailable, attachable to
 * nothing, fails every attachTo call, and gives placement 0.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledViewController extends AbstractViewController
{

    public DisabledViewController()
    {
    }

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    protected final boolean isAttachableTo(Activity activityFrag, View toolbar)
    {
        return false;
    }

    /**
     * All three arguments are ignored, and false is returned in every case.
     */
    @Override
    public final boolean attachTo(Activity layoutParams, ViewGroup activityFrag, ActivityHost toolbar)
    {
        return false;
    }

    @Override
    protected final int getPlacement()
    {
        return 0;
    }
}
