/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the owner
 * as the context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorTaskCopy implements Runnable {
    final Audio145777 owner;

    TrackInfoErrorTaskCopy(Audio145777 o) {
      owner = o;
    }

    public final void run() {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
  }
