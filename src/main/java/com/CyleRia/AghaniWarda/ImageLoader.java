/*
 * Synchronous: the drawable is fetched from resources and set on the calling thread, replacing
 * whatever the view showed before.
 */
package com.CyleRia.AghaniWarda;

import android.content.res.Resources;
import android.widget.ImageView;

/** Shows a screen's background image: the drawable resource goes into the background view. */
class ImageLoader {

    static void load(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
