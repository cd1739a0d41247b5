/*
 * A view controller that is switched off: it reports itself unavailable, supports no view or view
 * group, and always returns mode 0.
 */
package com.CyleRia.AghaniWarda;

public final class DisabledFeatureHelper extends AbstractViewController {
	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean isViewSupported(android.app.Activity activity, android.view.View view) {
		return false;
	}

	@Override
	public final boolean isGroupSupported(android.app.Activity activity, android.view.ViewGroup group, ViewDirection direction) {
		return false;
	}

	@Override
	protected final int getMode() {
		return 0;
	}
}
