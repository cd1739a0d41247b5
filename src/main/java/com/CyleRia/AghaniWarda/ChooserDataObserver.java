/*
 * Passes each change or invalidation event it observes on to chooserView.b, calling the matching
 * notify method after the DataSetObserver base handling.
 */
package com.CyleRia.AghaniWarda;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {

	ChooserDataObserver(ActivityChooserView chooserView) {
		super();
		this.chooserView = chooserView;
	}

	public void onChanged() {
		super.onChanged();
		chooserView.b.notifyDataSetChanged();
	}

	public void onInvalidated() {
		super.onInvalidated();
		chooserView.b.notifyDataSetInvalidated();
	}

	final ActivityChooserView chooserView;
}
