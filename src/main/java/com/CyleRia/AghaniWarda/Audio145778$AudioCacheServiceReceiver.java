/*
 * Receives broadcasts for an Audio145778 held in its activity field; onReceive only copies that
 * field into a local variable.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145778$AudioCacheServiceReceiver extends BroadcastReceiver {


        Audio145778 activity;

        @Override
        public void onReceive(Context context, Intent intent) {

                Audio145778 act = activity;
        }

}
