package com.CyleRia.AghaniWarda;

import android.view.View;

// Toggle visibility of currentTimeView for flashing effect
final class VisibilityToggler implements Runnable {
    final Audio145700 owner;

    VisibilityToggler(Audio145700 context) {
        owner = context;
    }

    /**
     * Each run flips blinkVisible, so repeated runs alternate VISIBLE and INVISIBLE; nothing
     * happens while currentTimeView is null.
     */
    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
        	if (owner.blinkVisible) {
        	    owner.currentTimeView.setVisibility(View.VISIBLE);
        	} else {
        	    owner.currentTimeView.setVisibility(View.INVISIBLE);
        	}
        	owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
