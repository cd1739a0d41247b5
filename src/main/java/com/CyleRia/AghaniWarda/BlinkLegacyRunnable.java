package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkLegacyRunnable implements Runnable {
        final Audio145786 owner;

        BlinkLegacyRunnable(final Audio145786 owner) { this.owner = owner; }

        @Override
        public final void run() {
            // Each run flips visibility once and never reposts itself. When blinkVisible is true,
            // this run shows the view.
            if (owner.timeCurrent == null) { return; }

            if (owner.blinkVisible) {
                owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrent.setVisibility(View.INVISIBLE);
            }

            owner.blinkVisible = !owner.blinkVisible;
        }
    }
