/*
 * Static no-op hooks: calling any of them, in any order and with any argument including null, has
 * no effect, so screens can forward every callback unconditionally.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Every screen forwards its lifecycle here: onCreate hands over the screen's content layout, the
 * others the activity. No ad or analytics runs in this app, so none of them has anything to do;
 * onBackPressed in particular leaves finishing the activity to the screen's super call.
 */
class LifecycleHelper {

    /**
     * The layout is accepted but never touched, so the screen keeps full ownership of it.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
