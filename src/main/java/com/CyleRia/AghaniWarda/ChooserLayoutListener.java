/*
 * On each global layout pass while c() is true, f() is dismissed when the view isn't shown and
 * shown otherwise.
 */
package com.CyleRia.AghaniWarda;

import android.view.ViewTreeObserver;

// Layout change listener to handle resizing and appearing
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ChooserLayoutListener(ActivityChooserView chooserView) {
        view = chooserView;
    }

	@Override
	public final void onGlobalLayout() {
		if (view.c()) {
			// isShown() also turns false when an ancestor is hidden.
			if (!view.isShown()) {
				view.f().dismiss();
			} else {
				view.f().show();
				if (view.a != null) {
					view.a.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
