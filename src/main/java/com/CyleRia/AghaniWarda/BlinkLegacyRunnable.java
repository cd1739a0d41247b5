package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkLegacyRunnable implements Runnable {
        final Audio145786 owner;

        BlinkLegacyRunnable(final Audio145786 owner) { this.owner = owner; }

        @Override
        public final void run() {
            // Each run flips visibility once and never reposts itself. When loadingFlag is true,
            // this run shows the view.
            if (owner.timeCurrent == null) { return; }

            if (owner.loadingFlag) {
                owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrent.setVisibility(View.INVISIBLE);
            }

            owner.loadingFlag = !owner.loadingFlag;
        }
    }
