package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable implements Runnable {
        final Audio145785 owner;

        BlinkRunnable(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void run() {
            // Each run flips visibility once and never reposts itself. When blinkVisible is true,
            // this run shows the view.
            if (owner.currentTimeView == null) { return; }

            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            owner.blinkVisible = !owner.blinkVisible;
        }
    }
