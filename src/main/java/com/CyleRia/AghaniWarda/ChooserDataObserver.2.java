package com.CyleRia.AghaniWarda;

import android.database.DataSetObserver;

/** DataSetObserver to refresh the chooser when items change. */
final class ChooserDataObserver extends DataSetObserver {

    final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView chooserView) {
        super();
        this.chooserView = chooserView;
    }

    @Override
    public final void onChanged() {
        // The superclass runs first. The chooser is then refreshed from the changed adapter data.
        super.onChanged();
        ActivityChooserView.refreshChooser(chooserView);
    }
}
