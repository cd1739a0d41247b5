/*
 * Receives broadcasts for the activity, but onReceive is empty, so each delivered intent is
 * ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145776$AudioCacheServiceReceiver extends BroadcastReceiver {
  
  Audio145776 parent;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
  
}
