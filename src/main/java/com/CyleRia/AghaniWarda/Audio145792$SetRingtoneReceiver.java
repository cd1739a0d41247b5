package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop; it keeps the activity it was created with.
 */
public class Audio145792$SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio145792 activity;

    public Audio145792$SetRingtoneReceiver(Audio145792 newActivity){
        super();
        activity = newActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        // Neither the "ringtone set" nor the error broadcast needs any handling here.
    }
}
