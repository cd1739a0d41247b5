/*
 * Replaces a view inside its parent with a newly inflated layout placed at the same child index.
 */
package com.CyleRia.AghaniWarda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
  public static View replaceView(View oldView, int layoutResource) {
    View result = null;

    // Returns null when oldView is null, when no inflater service exists or when the view has no
    // parent. In each of these cases nothing is removed.
    if (null != oldView) {
      Context context = oldView.getContext();
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      if (null != inflater) {
        ViewGroup parent = (ViewGroup) oldView.getParent();

        if (null != parent) {
          int oldViewIndex = parent.indexOfChild(oldView);
          parent.removeView(oldView);
          // Passing the parent with attachToRoot false gives the new view layout params from that
          // parent, and addView then inserts it exactly once.
          result = inflater.inflate(layoutResource, parent, false /* attachToRoot */);
          parent.addView(result, oldViewIndex);
        }
      }
    }

    return result;
  }
}
