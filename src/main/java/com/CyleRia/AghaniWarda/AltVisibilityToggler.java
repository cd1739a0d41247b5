package com.CyleRia.AghaniWarda;

import android.view.View;

// Toggle visibility of currentTimeView for flashing effect
final class AltVisibilityToggler implements Runnable {
    final Audio145701 owner;

    AltVisibilityToggler(Audio145701 context) {
        owner = context;
    }

    /**
     * Each run flips pendingRefresh, so repeated runs alternate VISIBLE and INVISIBLE; nothing
     * happens while currentTimeView is null.
     */
    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
        	if (owner.pendingRefresh) {
        	    owner.currentTimeView.setVisibility(View.VISIBLE);
        	} else {
        	    owner.currentTimeView.setVisibility(View.INVISIBLE);
        	}
        	owner.pendingRefresh = !owner.pendingRefresh;
        }
    }
}
