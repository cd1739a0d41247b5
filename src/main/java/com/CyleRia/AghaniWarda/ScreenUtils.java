/*
 * Decides whether the display counts as small by its height in pixels. It reads metrics from the
 * window of an Activity, or otherwise from the context's resources.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static boolean isSmallScreen(Context context) {
        boolean small = true;
        DisplayMetrics m = new DisplayMetrics();

        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(m);
            } else {
                // A context whose resources are null keeps a blank DisplayMetrics with height 0,
                // which counts as small. Example: a height of 480 gives true and 800 gives false.
                Resources r = context.getResources();
                m = new DisplayMetrics();
                if (r != null) {
                    m = r.getDisplayMetrics();
                }
            }
        }

        // only a known height of at most 500 pixels counts as small
        if (context == null || m == null || m.heightPixels > 500) {
            small = false;
        }

        return small;
    }
}
