/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner as the Context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
        final Audio145785 owner;

        ToastRunnable(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Toast.makeText(owner,
                R.string.unable_to_get_track_info,
                    Toast.LENGTH_LONG).show();
        }
    }
