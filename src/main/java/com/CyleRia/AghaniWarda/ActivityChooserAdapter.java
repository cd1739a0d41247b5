/*
 * Backs a list of activities for ActivityChooserView, reading rows from a ShareTargetHistory data
 * model. The default activity can be hidden or highlighted, at most maxCount activity rows are
 * shown, and an optional footer row may follow them. Each setter changes a display flag and calls
 * notifyDataSetChanged only when the value really changes. getCount, getItem and getView need a
 * data model to be set first, because they read dataModel without a null check.
 */
package com.CyleRia.AghaniWarda;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
	
	/**
	 * Supplies the context, the shown state and the data set observer. Its adapter field is where
	 * setDataModel reads the previous model from.
	 */
	final ActivityChooserView chooserView;
	private ShareTargetHistory dataModel;
	private boolean showDefault;
	private boolean highlightDefault;
	private boolean showFooter;
	/**
	 * Caps the number of activity rows and does not count the footer. It starts at 4.
	 */
	private int maxCount;
	
	private ActivityChooserAdapter(ActivityChooserView view) {
		super();
		maxCount = 4;
		showDefault = true;
		chooserView = view;
	}
	
	ActivityChooserAdapter(ActivityChooserView view, byte dummy) {
		this(view);
	}
	
	// Measures every row with no item limit and returns the widest one
	public final int measureContentWidth() {
		int i = 0;
		// The cap is saved and lifted so that getCount covers every activity. It is put back
		// before returning, without notifying observers.
		int j = maxCount;
		maxCount = 0x7fffffff;
		// Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural width.
		int k = View.MeasureSpec.makeMeasureSpec(0, 0);
		int l = View.MeasureSpec.makeMeasureSpec(0, 0);
		int i1 = getCount();
		int j1 = 0;
		View view = null;
		for (; i < i1; ++i) {
			// The previous row's view goes back in as convertView, so one view is reused across
			// all rows.
			view = getView(i, view, null);
			view.measure(k, l);
			j1 = Math.max(j1, view.getMeasuredWidth());
		}
		maxCount = j;
		return j1;
	}
	
	public final void setMaxActivityCount(int newMax) {
		if (maxCount != newMax) {
			maxCount = newMax;
			notifyDataSetChanged();
		}
	}
	
	public final void setDataModel(ShareTargetHistory model) {
		ShareTargetHistory oldModel = chooserView.adapter.dataModel;
		if (oldModel != null && chooserView.isShown()) {
			// An IllegalStateException from unregistering is swallowed, so the new model is still
			// set.
			try {
				oldModel.unregisterObserver(chooserView.dataSetObserver);
			} catch (IllegalStateException ex) {
			}
		}
		dataModel = model;
		if (model != null && chooserView.isShown()) {
			model.registerObserver(chooserView.dataSetObserver);
		}
		// Listeners are notified on every call, even when the same model is passed again.
		notifyDataSetChanged();
	}
	
	public final void setShowFooter(boolean visible) {
		if (showFooter != visible) {
			showFooter = visible;
			notifyDataSetChanged();
		}
	}
	
	public final void setShowDefault(boolean showDef, boolean highlight) {
		if (showDefault != showDef || highlightDefault != highlight) {
			showDefault = showDef;
			highlightDefault = highlight;
			notifyDataSetChanged();
		}
	}
	
	public final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}
	
	@Override
	public final Object getItem(int pos) {

		int viewType = getItemViewType(pos);
		
		switch (viewType)
		{
			case 0:
			{
				// Skip the default activity when it is not shown in the list
				int actIndex = pos;
				// For example, with activities [D, B, C] where D is the default and showDefault is
				// false, row 0 maps to index 1, which is B. This assumes the default sits at index
				// 0.
				if (!showDefault) {
					if (dataModel.getDefaultActivity() != null) {
						actIndex = pos + 1;
					}
				}
				return dataModel.getActivity(actIndex);
			}
			
			case 1:
				return null;
			
			default:
				throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public final int getItemViewType(int pos) {

		// When the footer is enabled it is always the last row, type 1. Every other row is type 0.
		return (showFooter && pos == getCount() - 1) ? 1 : 0;
	}
	
	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {

		switch (getItemViewType(pos))
		{
			case 0:
			{
				View view;
				// A recycled view is used only if it carries the list item id. A footer view,
				// whose id is 1, is inflated again as a fresh item.
				if (convertView == null
						|| convertView.getId() != R.id.abs__list_item) {
					view = LayoutInflater.from(chooserView.getContext())
							.inflate(R.layout.abs__activity_chooser_view_list_item,
									parent, false);
				} else {
					view = convertView;
				}
				PackageManager pm = chooserView.context.getPackageManager();
				ImageView icon = (ImageView)view
						.findViewById(R.id.abs__icon);
				ResolveInfo act = (ResolveInfo) getItem(pos);
				icon.setImageDrawable(act.loadIcon(pm));
				TextView title = (TextView)view
						.findViewById(R.id.abs__title);
				title.setText(act.loadLabel(pm));
				// Only row 0 can be activated, and only when the default is shown and highlighting
				// is on. Every other row is explicitly deactivated, so recycled views do not keep
				// the state.
				if (ActivityChooserView.supportsActivatedState) {
					if (showDefault && pos == 0 && highlightDefault) {
						view.setActivated(true);
					} else {
						view.setActivated(false);
					}
				}
				return view;
				}

			case 1:
			{
				// Footer row, marked with id 1
				View view;
				// A reused footer keeps its title, because the "see all" text is only set when the
				// footer is freshly inflated.
				if (convertView != null
						&& convertView.getId() == 1) {
					view = convertView;
				} else {
					view = LayoutInflater.from(chooserView.getContext())
							.inflate(R.layout.abs__activity_chooser_view_list_item,
									parent, false);
					view.setId(1);
					TextView title = (TextView)view
							.findViewById(R.id.abs__title);
					title.setText(chooserView.context
							.getString(R.string.activity_chooser_view_see_all));
				}
				return view;
			}

			default:
				throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final int getViewTypeCount() {

		return 3;
	}
	
	public final boolean isShowDefault() {
		return showDefault;
	}
	
	@Override
	public final int getCount() {
		// For example, 6 activities with the default hidden gives 5, capped to 4 by maxCount, and
		// 5 rows with the footer.
		int count = dataModel.getActivityCount();
		if (!showDefault && dataModel.getDefaultActivity() != null) {
			--count;
		}
		count = Math.min(count, maxCount);
		return showFooter ? count + 1 : count;
	}
	
	public final int getActivityCount() {
		// Returns the model's raw count, ignoring showDefault, maxCount and the footer.
		return dataModel.getActivityCount();
	}
	
	public final int getMaxActivityCount() {
		return maxCount;
	}
	
	public final ShareTargetHistory getDataModel() {
		return dataModel;
	}
}
