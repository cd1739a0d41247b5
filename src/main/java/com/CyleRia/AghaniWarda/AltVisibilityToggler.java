package com.CyleRia.AghaniWarda;

import android.view.View;

// Toggle visibility of timeCurrentView for flashing effect
final class AltVisibilityToggler implements Runnable {
    final Audio145621 owner;

    AltVisibilityToggler(Audio145621 context) {
        owner = context;
    }

    /**
     * Each run flips blinkVisible, so repeated runs alternate VISIBLE and INVISIBLE; nothing
     * happens while timeCurrentView is null.
     */
    @Override
    public final void run() {
        if (owner.timeCurrentView != null) {
        	if (owner.blinkVisible) {
        	    owner.timeCurrentView.setVisibility(View.VISIBLE);
        	} else {
        	    owner.timeCurrentView.setVisibility(View.INVISIBLE);
        	}
        	owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
